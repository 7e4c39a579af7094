/*
 * Exercises the dialogue flow from the client side. talk fakes a press of the talk key while
 * Minecraft.hitResult points at the villager, and press, button and choose then work the resulting
 * VillagerDialogueScreen by button label; in this host the labels read as translation keys.
 * Because choose reads success or failure from the screen text, each relationship amount is
 * asserted for both outcomes. Server state is set directly on the entity or changed through a
 * second ServerPlayer, and the settings test resets the Config values and camera it changes in
 * finally.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;
import com.renratec.slimpatch.client.gui.VillagerDialogueScreen;
import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;

import host.GameHost;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The talk key, with its prompt, opens the dialogue screen; an option moves the
 * relationship (the golden one while dating) once per cooldown and player, the result reaches the
 * screen, and at relationship 5 the villager gives a gift. The config screen's dialogue settings
 * shape the screen.
 */
class DialogueTest {
    @Test
    void talkKeyOpensDialogueAndAnOptionCountsOncePerCooldown() {
        GameHost host = TestWorld.fresh();
        Minecraft mc = Minecraft.getInstance();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // Starting at 2.0 makes the friendly result easy to read: a success gives 2.5 and a
        // failure 1.75.
        villager.setRelationship(2.0F);
        // Puts the client player on the server player's spot so the distance check behind the key
        // and the prompt passes.
        mc.player.moveTo(host.player.position());
        mc.hitResult = new EntityHitResult(villager);

        // The prompt hides the crosshair's attack indicator only while it is drawn.
        GuiGraphics hud = new GuiGraphics(mc);
        // Asserting between the Pre and Post crosshair events shows the indicator switched off
        // while the prompt is drawn and put back to CROSSHAIR afterwards.
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(hud, VanillaGuiLayers.CROSSHAIR));
        assertEquals(AttackIndicatorStatus.OFF, mc.options.attackIndicator().get());
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(hud, VanillaGuiLayers.CROSSHAIR));
        assertEquals(AttackIndicatorStatus.CROSSHAIR, mc.options.attackIndicator().get());
        // The prompt is recorded by its translation key in the GuiGraphics used for the crosshair
        // layer.
        assertTrue(hud.drawnText.contains("slimpatch.overlay.press_to_talk"));

        VillagerDialogueScreen screen = talk(villager);
        assertTrue(DialogueManager.isInDialogue(villager));
        boolean success = choose(screen, "friendly");
        // A success adds 0.5 (2.0 to 2.5) and a failure takes 0.25 (2.0 to 1.75).
        assertEquals(success ? 2.5F : 1.75F, villager.getRelationship());
        assertFalse(button(screen, "slimpatch.dialogue.option.friendly").active);

        // On cooldown for this player only.
        press(screen, "slimpatch.dialogue.option.friendly");
        assertEquals(success ? 2.5F : 1.75F, villager.getRelationship());
        ServerPlayer other = host.server.addPlayer("Alex", UUID.randomUUID());
        // A second player is not held back by the first player's cooldown; with true as the third
        // argument this adds 0.5 in both branches, 2.5 to 3.0 or 1.75 to 2.25.
        villager.applyRelationshipChange(other, "Friendly", true);
        assertEquals(success ? 3.0F : 2.25F, villager.getRelationship());

        press(screen, "slimpatch.dialogue.button.close");
        assertNull(mc.screen);
        assertFalse(DialogueManager.isInDialogue(villager));

        // Too far for the key: no prompt and no screen.
        villager.moveTo(6.5D, 64.0D, 0.5D);
        // A new GuiGraphics makes drawnText hold only this frame's text, so an empty list means no
        // prompt.
        hud = new GuiGraphics(mc);
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(hud, VanillaGuiLayers.CROSSHAIR));
        assertTrue(hud.drawnText.isEmpty());
        // talk returns null here because no screen was opened.
        assertNull(talk(villager));
    }

    @Test
    void datingMovesTheGoldenTrackAndFullRelationshipGivesOneGift() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        Minecraft.getInstance().player.moveTo(host.player.position());
        villager.setRelationship(3.0F);
        // The stage and golden value are set directly, so flirting moves the golden track from a
        // known 1.0.
        villager.setRelationshipStage(VillagerRelationshipStage.DATING);
        villager.setGoldenRelationship(1.0F);
        VillagerDialogueScreen screen = talk(villager);

        // Flirting with someone else's spouse is refused without using the option up.
        villager.setSpousePlayerUuid(UUID.randomUUID());
        press(screen, "slimpatch.dialogue.option.flirt");
        assertFalse(shown(screen).contains("slimpatch.dialogue.flirt."));
        assertEquals(1.0F, villager.getGoldenRelationship());
        // Removing the other spouse lets the next flirt count.
        villager.setSpousePlayerUuid(null);

        boolean flirted = choose(screen, "flirt");
        // A flirt success adds 0.5 golden (1.0 to 1.5) and a failure takes 0.25 (to 0.75); the
        // plain relationship stays at 3.0 either way.
        float golden = flirted ? 1.5F : 0.75F;
        assertEquals(golden, villager.getGoldenRelationship());
        assertEquals(3.0F, villager.getRelationship());
        // A failed Mean also costs golden.
        boolean shrugged = choose(screen, "mean");
        // shrugged is true when Mean succeeded, which leaves both values alone; a failure takes
        // 0.25 golden and 0.5 relationship (3.0 to 2.5).
        assertEquals(shrugged ? golden : golden - 0.25F, villager.getGoldenRelationship());
        assertEquals(shrugged ? 3.0F : 2.5F, villager.getRelationship());

        villager.setRelationship(4.9F);
        // At 4.9 the gift button gives nothing; at 5.0 the first press puts one item in slot 0,
        // and the second press adds nothing to either slot.
        press(screen, "slimpatch.dialogue.button.gift");
        assertTrue(host.player.getInventory().getItem(0).isEmpty());
        villager.setRelationship(5.0F);
        press(screen, "slimpatch.dialogue.button.gift");
        press(screen, "slimpatch.dialogue.button.gift");
        assertEquals(1, host.player.getInventory().getItem(0).getCount());
        assertTrue(host.player.getInventory().getItem(1).isEmpty());
    }

    @Test
    void dialogueSettingsBlurHoldTheCameraTurnTheViewAndGenderTheStage() {
        GameHost host = TestWorld.fresh();
        Minecraft mc = Minecraft.getInstance();
        FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        villager.setRelationship(2.0F);
        mc.player.moveTo(host.player.position());
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // With the force option on, opening the screen switches third person to first person, and
        // closing it restores third person.
        Config.FORCE_FIRST_PERSON_IN_DIALOGUE.set(true);
        try {
            VillagerDialogueScreen screen = talk(villager);
            assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());

            // By default no blur and the label for her gender.
            int blurred = mc.gameRenderer.blurredFrames;
            // The expected line carries the relationship formatted as "2.00" and the gendered
            // stage key.
            assertTrue(frame(screen).contains(relationship("friendship.female")));
            assertEquals(blurred, mc.gameRenderer.blurredFrames);
            Config.DIALOGUE_SCREEN_BLUR.set(true);
            Config.GENDERED_RELATIONSHIP_LABELS.set(false);
            assertTrue(frame(screen).contains(relationship("friendship")));
            assertEquals(blurred + 1, mc.gameRenderer.blurredFrames);

            // The baseline drag uses sensitivity 1.0 with no inversion, and it must turn both yaw
            // and pitch forward.
            float[] plain = drag(screen);
            assertTrue(plain[0] > 0.0F && plain[1] > 0.0F);
            Config.DIALOGUE_CAMERA_SENSITIVITY.set(1.5D);
            Config.INVERT_DIALOGUE_CAMERA_X.set(true);
            // Sensitivity 1.5 scales both turns and inverting X flips the sign of yaw, so the drag
            // gives {-1.5 * yaw, 1.5 * pitch} within 1e-4.
            assertArrayEquals(new float[] {-1.5F * plain[0], 1.5F * plain[1]}, drag(screen), 1.0E-4F);
            Config.INVERT_DIALOGUE_CAMERA_X.set(false);
            Config.INVERT_DIALOGUE_CAMERA_Y.set(true);
            assertArrayEquals(new float[] {1.5F * plain[0], -1.5F * plain[1]}, drag(screen), 1.0E-4F);

            press(screen, "slimpatch.dialogue.button.close");
            assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        } finally {
            // The client instance and the Config values carry over to other tests, so every
            // setting touched above is reset, and the camera goes back to first person.
            List.of(Config.FORCE_FIRST_PERSON_IN_DIALOGUE, Config.DIALOGUE_SCREEN_BLUR, Config.GENDERED_RELATIONSHIP_LABELS,
                    Config.INVERT_DIALOGUE_CAMERA_X, Config.INVERT_DIALOGUE_CAMERA_Y).forEach(v -> v.set(v.getDefault()));
            Config.DIALOGUE_CAMERA_SENSITIVITY.set(1.0D);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    /** The components the screen draws in one frame. */
    private static List<Component> frame(Screen screen) {
        // Renders at mouse 0,0 with partial tick 0 into a new GuiGraphics, so the returned list
        // holds only this frame's components.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawnComponents;
    }

    private static Component relationship(String stage) {
        // Builds the translatable line the screen is expected to draw; the callers match it
        // against drawn components with List.contains, which compares by equality.
        return Component.translatable("slimpatch.dialogue.relationship", "2.00", Component.translatable("slimpatch.dialogue.stage." + stage));
    }

    /** Drags the mouse 10 right and 10 down on the screen; returns how far the view turned. */
    private static float[] drag(Screen screen) {
        LocalPlayer player = Minecraft.getInstance().player;
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        // Drags with button 0 by 10 right and 10 down from the origin; the turn is read from the
        // player's rotation afterwards.
        screen.mouseDragged(0.0D, 0.0D, 0, 10.0D, 10.0D);
        return new float[] {player.getYRot() - yaw, player.getXRot() - pitch};
    }

    /** Presses the talk key while looking at the villager; returns the screen it opened, if any. */
    static VillagerDialogueScreen talk(Villager villager) {
        // The key handler picks its target from hitResult, so it must point at the villager before
        // the press.
        Minecraft.getInstance().hitResult = new EntityHitResult(villager);
        // KeyMapping.click records a press of R, and the posted key event with action 1 (press)
        // lets the mod's input listener see it. If no screen opens, the cast of null returns null.
        KeyMapping.click(InputConstants.getKey(InputConstants.KEY_R, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(InputConstants.KEY_R, 0, 1, 0));
        return (VillagerDialogueScreen) Minecraft.getInstance().screen;
    }

    /** Picks an option and returns whether the screen shows it succeeded. */
    private static boolean choose(Screen screen, String option) {
        press(screen, "slimpatch.dialogue.option." + option);
        String text = shown(screen);
        // Requires one of the two result keys, so a missing result fails here instead of being
        // read as a failure.
        assertTrue(text.contains("slimpatch.dialogue." + option + ".success") || text.contains("slimpatch.dialogue." + option + ".failure"));
        return text.contains("slimpatch.dialogue." + option + ".success");
    }

    static void press(Screen screen, String label) {
        // Button.onPress runs the handler whether or not the button is active, so pressing a
        // disabled option still reaches the code behind it, as the cooldown check needs.
        button(screen, label).onPress();
    }

    private static Button button(Screen screen, String label) {
        // Treats every child of the screen as a Button and matches the first whose label string
        // equals the key; orElseThrow fails the test when none matches.
        return screen.children().stream().map(Button.class::cast).filter(b -> b.getMessage().getString().equals(label))
                .findFirst().orElseThrow();
    }

    static String shown(Screen screen) {
        // Joins the drawn strings with newlines so that contains can search all of them at once.
        return String.join("\n", TestWorld.drawn(screen));
    }
}
