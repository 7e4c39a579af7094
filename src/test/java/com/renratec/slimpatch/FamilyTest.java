/*
 * Covers the family features on one test host: charm items used on a villager through
 * TestWorld.use, the dialogue and birth screens clicked through click, and ticks run with
 * host.tick until the expectancy and age stages end. It also checks the renderer's belly part, the
 * cutscene turn, spouse cooking, and the family groups built by finalizeSpawn. Tests shorten
 * Config durations to a few ticks, and the AfterEach hook resets the Config values these tests
 * change. spawn and accessor are shared with FamilyTreeTest, where they build a natural family
 * from a fixed seed.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renratec.slimpatch.client.gui.BirthChildScreen;
import com.renratec.slimpatch.client.gui.VillagerDialogueScreen;
import com.renratec.slimpatch.client.renderer.HumanVillagerRenderer;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.FamilyCutsceneServerHandler;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;
import com.renratec.slimpatch.item.ModItems;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The family charm starts an expectancy, the birth screen brings the child, and the child
 * grows up; villagers placed by the world may come with a family.
 */
class FamilyTest {
    @AfterEach
    void resetConfig() {
        // Duration and limit values return to their defaults; the two switches are set to true
        // explicitly.
        List.of(Config.PREGNANCY_DURATION_TICKS, Config.TODDLER_DURATION_TICKS, Config.CHILD_DURATION_TICKS,
                Config.TEEN_DURATION_TICKS, Config.FAMILY_CHARM_MAX_CHILDREN_PER_PAIR, Config.SPOUSE_COOKING_COOLDOWN_TICKS).forEach(v -> v.set(v.getDefault()));
        Config.ENABLE_NATURAL_FAMILY_SPAWNS.set(true);
        Config.ENABLE_PREGNANCY_BELLY.set(true);
    }

    @Test
    void charmBirthScreenAndChildGrowingUp() {
        GameHost host = TestWorld.fresh();
        Minecraft mc = Minecraft.getInstance();
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        // A 20-tick expectancy lets host.tick(20) below finish it.
        Config.PREGNANCY_DURATION_TICKS.set(20);

        // While not married to this player, the family charm and the moon charm are refused with
        // their messages, and the start-family button reports cannot_start.
        TestWorld.use(host, wife, ModItems.FAMILY_CHARM.get());
        assertEquals("slimpatch.message.family_charm_not_spouse", TestWorld.lastMessage(host).getString());
        TestWorld.use(host, wife, ModItems.MOON_CHARM.get());
        assertEquals("slimpatch.message.baby_charm_not_expecting", TestWorld.lastMessage(host).getString());
        mc.setScreen(new VillagerDialogueScreen(wife));
        click(mc, "slimpatch.dialogue.button.start_family");
        assertTrue(TestWorld.drawn(mc.screen).contains("slimpatch.family.cannot_start"));

        wife.setRelationshipStage(VillagerRelationshipStage.MARRIED);
        wife.setSpousePlayerUuid(host.player.getUUID());
        // Once she is married to this player, the charm starts the expectancy and is used up; a
        // second charm is refused.
        TestWorld.use(host, wife, ModItems.FAMILY_CHARM.get());
        assertTrue(wife.isExpectingChild());
        assertTrue(host.player.getMainHandItem().isEmpty());
        TestWorld.use(host, wife, ModItems.FAMILY_CHARM.get());
        assertEquals("slimpatch.message.family_charm_already_expecting", TestWorld.lastMessage(host).getString());
        TestWorld.use(host, wife, ModItems.SUN_CHARM.get());
        // The sun charm fixes the baby's gender as male.
        assertEquals("male", wife.getForcedBabyGender());

        // Before the expectancy has run its time the birth button stays hidden.
        mc.setScreen(new VillagerDialogueScreen(wife));
        click(mc, "slimpatch.dialogue.button.family_status");
        // click returns false because the birth button is not there yet; after 20 ticks it appears
        // and opens BirthChildScreen.
        assertFalse(click(mc, "slimpatch.dialogue.button.birth"));
        host.tick(20);
        click(mc, "slimpatch.dialogue.button.family_status");
        assertTrue(click(mc, "slimpatch.dialogue.button.birth"));
        assertInstanceOf(BirthChildScreen.class, mc.screen);

        // Confirming without a name shows the name-required message and does not complete the
        // birth.
        click(mc, "slimpatch.screen.confirm.yes");
        assertTrue(TestWorld.drawn(mc.screen).contains("slimpatch.message.birth_name_required"));
        ((EditBox) mc.screen.children().get(0)).setValue("Kid");
        // The screen offers a girl, but the sun charm's choice wins.
        click(mc, "slimpatch.screen.birth.gender");
        click(mc, "slimpatch.screen.confirm.yes");
        assertTrue(TestWorld.drawn(mc.screen).contains("slimpatch.message.birth_success"));
        // After the birth succeeds, a second confirm is not accepted.
        assertFalse(click(mc, "slimpatch.screen.confirm.yes"));
        assertFalse(wife.isExpectingChild());
        assertTrue(FamilyCutsceneServerHandler.tick(wife));

        // The child is looked up as a MaleVillagerEntity within one block of the mother, and
        // exactly one must exist.
        List<MaleVillagerEntity> born = host.server.overworld().getEntitiesOfClass(MaleVillagerEntity.class, wife.getBoundingBox().inflate(1));
        assertEquals(1, born.size());
        MaleVillagerEntity child = born.get(0);
        assertEquals("Kid", child.getCustomName().getString());
        assertEquals(host.player.getUUID(), child.getParentPlayerUuid());
        assertEquals(wife.getUUID(), child.getParentVillagerUuid());

        // With every stage at 20 ticks, the child is a toddler after 20 ticks and a child one tick
        // later; each further 20 ticks moves it on, through teen to adult.
        Config.TODDLER_DURATION_TICKS.set(20);
        Config.CHILD_DURATION_TICKS.set(20);
        Config.TEEN_DURATION_TICKS.set(20);
        host.tick(20);
        assertEquals(VillagerAgeStage.TODDLER, child.getAgeStage());
        host.tick(1);
        assertEquals(VillagerAgeStage.CHILD, child.getAgeStage());
        host.tick(20);
        assertEquals(VillagerAgeStage.TEEN, child.getAgeStage());
        host.tick(20);
        assertEquals(VillagerAgeStage.ADULT, child.getAgeStage());

        // The family tree counts the child against the per-couple limit.
        Config.FAMILY_CHARM_MAX_CHILDREN_PER_PAIR.set(1);
        TestWorld.use(host, wife, ModItems.FAMILY_CHARM.get());
        assertEquals("slimpatch.message.family_charm_max_children", TestWorld.lastMessage(host).getString());
    }

    @Test
    void anExpectingWifeShowsTheBellyWhileTheConfigAllowsIt() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        wife.setRelationshipStage(VillagerRelationshipStage.MARRIED);
        wife.setSpousePlayerUuid(host.player.getUUID());
        // The renderer is cast to HumanVillagerRenderer to reach the model's pregnancy_belly part,
        // whose visible flag each render sets.
        HumanVillagerRenderer<?> renderer = (HumanVillagerRenderer<?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(wife);
        ModelPart belly = renderer.getModel().body.getChild("pregnancy_belly");

        // No belly before the charm, a belly once she is expecting, and none again when the config
        // switch is off, even though she is still expecting.
        assertFalse(rendered(renderer, wife, belly));
        TestWorld.use(host, wife, ModItems.FAMILY_CHARM.get());
        assertTrue(rendered(renderer, wife, belly));
        Config.ENABLE_PREGNANCY_BELLY.set(false);
        assertFalse(rendered(renderer, wife, belly));
    }

    @Test
    void theFamilyCutsceneTurnsThePlayerToTheVillager() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        LocalPlayer player = Minecraft.getInstance().player;
        // She stands due east of the player, which is a yaw of -90.
        player.moveTo(-1.0D, 64.0D, 0.0D);
        // start is given the server player, yet the assertion reads the client player's yaw, so
        // the turn has to reach the client.
        FamilyCutsceneServerHandler.start(wife, host.player);
        assertEquals(-90.0F, player.getYRot(), 1.0E-4F);
    }

    @Test
    void aSpouseNearItsPlayerCooksOncePerCooldownAfterTheWedding() {
        GameHost host = TestWorld.fresh();
        FemaleVillagerEntity wife = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
        wife.setRelationshipStage(VillagerRelationshipStage.DATING);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WEDDING_RING.get()));
        // The proposal is confirmed from the dating stage with the ring in hand; the cooking
        // cooldown is set to 1200 after the wedding.
        wife.confirmMarriageProposal(host.player);
        Config.SPOUSE_COOKING_COOLDOWN_TICKS.set(1200);

        // No bread at 1100 ticks, one bread and a chat line by 1220, and still one at 1820, which
        // is short of a second full 1200-tick cooldown.
        host.tick(1100);
        assertEquals(0, host.player.getInventory().countItem(net.minecraft.world.item.Items.BREAD));
        host.tick(120);
        assertEquals(1, host.player.getInventory().countItem(net.minecraft.world.item.Items.BREAD));
        // The meal message is read from the last line the client player received.
        List<net.minecraft.network.chat.Component> lines = Minecraft.getInstance().player.receivedMessages;
        assertEquals("slimpatch.spouse_cooking.meal", lines.get(lines.size() - 1).getString());
        host.tick(600);
        assertEquals(1, host.player.getInventory().countItem(net.minecraft.world.item.Items.BREAD));
    }

    @Test
    void worldSpawnsMayBringAFamilyButSpawnEggsNever() {
        GameHost host = TestWorld.fresh();
        ServerLevel level = host.server.overworld();
        // Seed 11964 passes the family chance and brings a spouse and two children.
        ServerLevelAccessor world = accessor(level, 11964);
        // The father is placed at x 0 as a natural spawn, so finalizeSpawn may add his family
        // around him.
        MaleVillagerEntity father = spawn(level, world, 0, MobSpawnType.NATURAL);

        // Inflating the box by 3 finds four villagers: the father, his spouse and two children.
        List<AbstractRomanceVillagerEntity> family = level.getEntitiesOfClass(AbstractRomanceVillagerEntity.class, father.getBoundingBox().inflate(3));
        assertEquals(4, family.size());
        for (AbstractRomanceVillagerEntity member : family) {
            assertEquals(father.getNaturalFamilyGroupId(), member.getNaturalFamilyGroupId());
            // The adult female is the father's spouse, and the link runs both ways; every other
            // member besides the father has him as first parent and the spouse as second.
            if (member instanceof FemaleVillagerEntity && member.getAgeStage() == VillagerAgeStage.ADULT) {
                assertEquals(father.getUUID(), member.getSpouseVillagerUuid());
                assertEquals(member.getUUID(), father.getSpouseVillagerUuid());
            } else if (member != father) {
                assertEquals(father.getUUID(), member.getParentVillagerUuid());
                assertEquals(father.getSpouseVillagerUuid(), member.getParentVillager2Uuid());
            }
        }

        // The later spawns stand at x 20 and x 40, away from the first family. A spawn egg gets no
        // group even with the same seed, and a natural spawn gets none while family spawns are
        // off.
        MaleVillagerEntity egg = spawn(level, accessor(level, 11964), 20, MobSpawnType.SPAWN_EGG);
        assertNull(egg.getNaturalFamilyGroupId());
        Config.ENABLE_NATURAL_FAMILY_SPAWNS.set(false);
        assertNull(spawn(level, accessor(level, 11964), 40, MobSpawnType.NATURAL).getNaturalFamilyGroupId());
    }

    static MaleVillagerEntity spawn(ServerLevel level, ServerLevelAccessor world, double x, MobSpawnType type) {
        // The villager is positioned and finalized with the given accessor and spawn type before
        // addFreshEntity puts it into the level.
        MaleVillagerEntity villager = ModEntities.MALE_VILLAGER.get().create(level);
        villager.moveTo(x, 64.0D, 0.0D, 0.0F, 0.0F);
        villager.finalizeSpawn(world, level.getCurrentDifficultyAt(villager.blockPosition()), type, null);
        level.addFreshEntity(villager);
        return villager;
    }

    /** A world as chunk generation hands it to a spawn, with its own seeded random. */
    static ServerLevelAccessor accessor(ServerLevel level, long seed) {
        // Only getLevel and getRandom are supplied. The random is created once per accessor, so
        // each new accessor restarts the sequence from the seed, which is why each spawn call
        // builds its own.
        RandomSource random = RandomSource.create(seed);
        return new ServerLevelAccessor() {
            public ServerLevel getLevel() {
                return level;
            }

            public RandomSource getRandom() {
                return random;
            }
        };
    }

    /** Draws one frame of the villager; returns whether the belly was shown. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean rendered(HumanVillagerRenderer renderer, FemaleVillagerEntity wife, ModelPart belly) {
        // Renders with yaw 0, partial tick 1, a new PoseStack, a null buffer source and light 0,
        // then reads the belly's visible flag set during that render.
        renderer.render(wife, 0.0F, 1.0F, new PoseStack(), null, 0);
        return belly.visible;
    }

    /** Clicks the button with this label where it is drawn; false when it is hidden or missing. */
    static boolean click(Minecraft mc, String label) {
        // Clicks one pixel inside the widget's top-left corner so the screen's own hit testing
        // decides; the result is whatever mouseClicked returns.
        for (var child : mc.screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                return mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
            }
        }
        return false;
    }
}
