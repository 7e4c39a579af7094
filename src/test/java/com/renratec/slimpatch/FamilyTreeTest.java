/*
 * Opens the family tree from the dialogue screen with DialogueTest's talk and press helpers and
 * checks which names the tree screen draws. The first test records a son before his mother, then
 * opens the tree from the mother and expects both names plus the spouse player's name; closing
 * with Done must end the conversation. The second spawns a natural family through FamilyTest.spawn
 * with the fixed seed and expects every member on the first request.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.gui.familytree.FamilyTreeScreen;
import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;

/**
 * The dialogue screen's family tree button opens the tree around the villager with its
 * relatives, also when a child was recorded before its parent, and a natural family from its
 * spawn on; closing the tree ends the conversation.
 */
class FamilyTreeTest {
    @Test
    void treeFromDialogueShowsTheRelatives() {
        GameHost host = TestWorld.fresh();
        // Puts the client player on the server player's spot so the talk key reaches villagers two
        // blocks away.
        Minecraft.getInstance().player.moveTo(host.player.position());
        FemaleVillagerEntity mother = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        mother.setSpousePlayerUuid(host.player.getUUID());
        mother.setSpousePlayerName("Dev");
        MaleVillagerEntity son = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), -2, 0);
        son.setAgeStage(VillagerAgeStage.CHILD);
        // The son links to his mother only through her UUID.
        son.setParentVillagerUuid(mother.getUUID());
        String motherName = mother.getName().getString();
        String sonName = son.getName().getString();

        // The child is recorded first, before its mother is known to the tree.
        DialogueTest.press(DialogueTest.talk(son), "slimpatch.dialogue.button.family_tree");
        String shown = DialogueTest.shown(Minecraft.getInstance().screen);
        assertTrue(shown.contains(sonName));
        // The son names her as parent, but at this point the tree has no entry for her, so her
        // name is absent.
        assertFalse(shown.contains(motherName));
        // The tree's Done button is found by the string of the shared GUI_DONE label.
        DialogueTest.press(Minecraft.getInstance().screen, CommonComponents.GUI_DONE.getString());

        DialogueTest.press(DialogueTest.talk(mother), "slimpatch.dialogue.button.family_tree");
        assertInstanceOf(FamilyTreeScreen.class, Minecraft.getInstance().screen);
        shown = DialogueTest.shown(Minecraft.getInstance().screen);
        // Opening from the mother shows the son recorded earlier and the spouse player's name
        // "Dev".
        assertTrue(shown.contains(motherName) && shown.contains(sonName) && shown.contains("Dev"));
        // The conversation stays open while the tree is shown; pressing Done closes the screen and
        // ends it.
        assertTrue(DialogueManager.isInDialogue(mother));
        DialogueTest.press(Minecraft.getInstance().screen, CommonComponents.GUI_DONE.getString());
        assertNull(Minecraft.getInstance().screen);
        assertFalse(DialogueManager.isInDialogue(mother));
    }

    @Test
    void aNaturalFamilyIsInTheTreeAtTheFirstRequest() {
        GameHost host = TestWorld.fresh();
        Minecraft.getInstance().player.moveTo(host.player.position());
        ServerLevel level = host.server.overworld();
        // The seed brings a spouse and two children.
        MaleVillagerEntity father = FamilyTest.spawn(level, FamilyTest.accessor(level, 11964), 2, MobSpawnType.NATURAL);

        // The father stands at x 2, inside talk range of the client player.
        DialogueTest.press(DialogueTest.talk(father), "slimpatch.dialogue.button.family_tree");
        String shown = DialogueTest.shown(Minecraft.getInstance().screen);
        List<AbstractRomanceVillagerEntity> family = level.getEntitiesOfClass(AbstractRomanceVillagerEntity.class, father.getBoundingBox().inflate(3));
        assertEquals(4, family.size());
        // Each of the four members found around the father must appear by name in the tree.
        family.forEach(member -> assertTrue(shown.contains(member.getName().getString())));
    }
}
