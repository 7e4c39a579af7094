/*
 * Exercises each optional integration against a test game host. Curios, Accessories, Easy
 * Villagers and Guard Villagers are each installed inside a single test and marked unloaded in
 * that test's finally block. Each test starts from TestWorld.fresh, spawns villagers near the
 * player and drives the real flow: it sends the equipment packet, presses a compat button, then
 * checks menus, slots, render layers, data saved across a restart and sounds. The last test runs
 * with none of these mods installed and checks that the compat buttons, packets, layers and pickup
 * handling have no effect.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renratec.slimpatch.client.ClientModEvents;
import com.renratec.slimpatch.client.model.FemaleVillagerModel;
import com.renratec.slimpatch.compat.accessories.VillagerAccessoriesPacket;
import com.renratec.slimpatch.compat.accessories.client.AccessoriesFallbackRenderLayer;
import com.renratec.slimpatch.compat.accessories.client.AccessoriesRenderCompat;
import com.renratec.slimpatch.compat.accessories.client.VillagerAccessoriesButton;
import com.renratec.slimpatch.compat.curios.VillagerCurioSlot;
import com.renratec.slimpatch.compat.curios.VillagerCuriosMenu;
import com.renratec.slimpatch.compat.curios.VillagerCuriosPacket;
import com.renratec.slimpatch.compat.curios.client.VillagerCuriosButton;
import com.renratec.slimpatch.compat.curios.client.VillagerCuriosScreen;
import com.renratec.slimpatch.compat.guardvillagers.client.GuardVillagerCompatRenderer;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.network.VillagerEquipmentPacket;
import com.renratec.slimpatch.sounds.HumanVillagerSounds;

import de.maxhenkel.easyvillagers.EasyVillagers;
import de.maxhenkel.easyvillagers.blocks.TraderBlockEntity;
import host.GameHost;
import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.client.AccessoriesRendererRegistry;
import io.wispforest.accessories.api.client.EmptyRenderer;
import io.wispforest.accessories.client.AccessoriesRenderLayer;
import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.data.EntitySlotLoader;
import io.wispforest.accessories.menu.AccessoriesMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import tallestegg.guardvillagers.GuardVillagers;
import tallestegg.guardvillagers.common.entities.Guard;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.client.render.CuriosLayer;

/**
 * The four compat mods, each installed only for its own test, and the compat code
 * staying out of the way without them.
 */
class CompatTest {
    /**
     * One client instance is shared by every test, so each test that opens a screen closes it
     * again in finally.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void curiosButtonOpensTheVillagerCuriosMenuWithPagesAndCosmetics() throws Exception {
        GameHost host = TestWorld.fresh();
        Curios.install();
        CuriosApi.registerSlot("ring", 40, true, true, null);
        CuriosApi.registerSlot("necklace", 20, true, false, null);
        // The slot counts and page numbers asserted below follow from these registrations;
        // changing them changes those numbers.
        CuriosApi.addEntitySlots(ModEntities.FEMALE_VILLAGER.get(), "ring", "necklace");
        CuriosApi.addItemSlots(Items.DIAMOND, "ring");
        try {
            FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
            // Sending the equipment packet opens the villager's equipment screen, and the compat
            // buttons are looked for on that screen.
            PacketDistributor.sendToServer(new VillagerEquipmentPacket(villager.getId()));
            VillagerCuriosScreen screen = (VillagerCuriosScreen) press(VillagerCuriosButton.class);
            VillagerCuriosMenu menu = (VillagerCuriosMenu) host.player.containerMenu;
            assertEquals(2, menu.getTotalPages());
            // 69 slots come before the curio slots, so the first curio slot is index 69, which
            // get(69) below relies on; the first page adds 48.
            assertEquals(69 + 48, menu.slots.size());

            // Rendered once before the clicks, which aim at fixed offsets from the gui corner; 48
            // left and 17 above is the cosmetics toggle.
            screen.render(new GuiGraphics(MC), 0, 0, 0.0F);
            screen.mouseClicked(screen.getGuiLeft() - 48, screen.getGuiTop() - 17, 0);
            // Both the player's current menu and the screen's menu must show cosmetics, so the
            // toggle reached both.
            assertTrue(menu.isViewingCosmetics() && screen.getMenu().isViewingCosmetics());
            VillagerCurioSlot first = (VillagerCurioSlot) menu.slots.get(69);
            assertTrue(first.isCosmetic());
            // The cosmetic ring slot takes a diamond, the one item added to ring, and refuses an
            // emerald.
            assertFalse(first.mayPlace(new ItemStack(Items.EMERALD)));
            assertTrue(first.mayPlace(new ItemStack(Items.DIAMOND)));
            first.set(new ItemStack(Items.DIAMOND));

            // 38 left and 3 below the top edge is the next-page control; page index 1 then holds
            // 12 curio slots after the first 69.
            screen.mouseClicked(screen.getGuiLeft() - 38, screen.getGuiTop() + 3, 0);
            assertEquals(1, menu.getCurrentPage());
            assertEquals(1, screen.getMenu().getCurrentPage());
            assertEquals(69 + 12, menu.slots.size());
            // With a curio worn, the villager's renderer carries a CuriosLayer.
            assertTrue(layers(villager).stream().anyMatch(CuriosLayer.class::isInstance));
            // Worn curios are saved with the villager.
            FemaleVillagerEntity back = TestWorld.restart(host, villager);
            // Reads back the cosmetic stack in ring slot 0 of the restarted villager, not of the
            // original entity.
            assertEquals(Items.DIAMOND, CuriosApi.getCuriosInventory(back).orElseThrow().getCurios().get("ring")
                    .getCosmeticStacks().getStackInSlot(0).getItem());
        } finally {
            // Marks Curios unloaded so that later tests, including the one without compat mods,
            // run without it.
            ModList.get().setLoaded(Curios.MODID, false);
            MC.setScreen(null);
        }
    }

    @Test
    void accessoriesButtonOpensAccessoriesMenuAndWornAccessoriesRender() throws Exception {
        GameHost host = TestWorld.fresh();
        Accessories.install();
        EntitySlotLoader.addSlot(ModEntities.MALE_VILLAGER.get(), "hat", 1);
        // Emeralds get an empty renderer; the fallback layer is still expected next to the
        // Accessories layer.
        AccessoriesRendererRegistry.registerRenderer(Items.EMERALD, EmptyRenderer.INSTANCE);
        try {
            MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 2, 0);
            PacketDistributor.sendToServer(new VillagerEquipmentPacket(villager.getId()));
            // The diamond carried in the equipment menu must still be carried in the Accessories
            // menu, as checked below.
            host.player.containerMenu.setCarried(new ItemStack(Items.DIAMOND));
            assertInstanceOf(AccessoriesScreen.class, press(VillagerAccessoriesButton.class));
            AccessoriesMenu menu = assertInstanceOf(AccessoriesMenu.class, host.player.containerMenu);
            // The menu targets the villager itself, not the player.
            assertSame(villager, menu.getTarget());
            assertEquals(Items.DIAMOND, menu.getCarried().getItem());

            menu.slots.get(0).set(new ItemStack(Items.EMERALD));
            List<Object> layers = layers(villager);
            assertTrue(layers.stream().anyMatch(AccessoriesRenderLayer.class::isInstance));
            assertTrue(layers.stream().anyMatch(AccessoriesFallbackRenderLayer.class::isInstance));
            // Worn accessories are saved with the villager.
            assertEquals("hat", AccessoriesRenderCompat.getFallbackRenderData(TestWorld.restart(host, villager)).get(0).slotName());
        } finally {
            ModList.get().setLoaded(Accessories.MODID, false);
            MC.setScreen(null);
        }
    }

    @Test
    void sneakRightClickPicksAVillagerUpAndPlacesItBackWithItsData() {
        GameHost host = TestWorld.fresh();
        EasyVillagers.install();
        try {
            ServerLevel level = host.server.overworld();
            FemaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.FEMALE_VILLAGER.get(), 2, 0);
            // A relationship value set before pickup and checked on the placed villager, to show
            // that entity data travels inside the item.
            villager.setRelationship(3.0F);
            host.player.setShiftKeyDown(true);
            // A sneak right-click with an empty hand must return SUCCESS, remove the villager and
            // leave a villager item in the main hand.
            assertEquals(InteractionResult.SUCCESS, host.player.interactOn(villager, InteractionHand.MAIN_HAND));
            assertTrue(villager.isRemoved());
            ItemStack item = host.player.getMainHandItem();
            assertSame(EasyVillagers.VILLAGER, item.getItem());
            // Copied before placing, because placing empties the original stack.
            ItemStack copy = item.copy();

            BlockPos ground = new BlockPos(4, 63, 0);
            // Stone at y 63 gives a floor, so the villager is expected one block up.
            level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
            TestWorld.use(host, ground, item);
            assertTrue(item.isEmpty());
            // Looked up by the old UUID, so placing must bring back the same entity identity.
            FemaleVillagerEntity placed = (FemaleVillagerEntity) level.getEntity(villager.getUUID());
            assertEquals(ground.above(), placed.blockPosition());
            assertEquals(villager.getCustomName().getString(), placed.getCustomName().getString());
            assertEquals(3.0F, placed.getRelationship());

            // The villager lives again, so a copy of its item is refused.
            TestWorld.use(host, ground, copy);
            // The refused copy keeps its count of 1, and the player's last chat message explains
            // the refusal.
            assertEquals(1, copy.getCount());
            assertEquals("Unable to place this villager safely.", host.player.receivedMessages.getLast().getString());

            // Renderers are registered again so that the trader block gets the compat renderer.
            ClientModEvents.onRegisterRenderers(new EntityRenderersEvent.RegisterRenderers());
            BlockEntityType<?> trader = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("easy_villagers", "trader"));
            @SuppressWarnings({"rawtypes", "unchecked"})
            BlockEntityRenderer renderer = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).get(trader);
            // Only the package name is checked, so any renderer class in the compat easyvillagers
            // client package passes.
            assertTrue(renderer.getClass().getName().startsWith("com.renratec.slimpatch.compat.easyvillagers.client."));
            TraderBlockEntity block = new TraderBlockEntity(trader, ground, Blocks.STONE.defaultBlockState());
            level.setBlockEntity(block);
            block.setVillager(copy);
            // Rendering a trader that holds the copied villager item must not throw, even with a
            // null buffer source and zero light and overlay.
            renderer.render(block, 0.0F, new PoseStack(), null, 0, 0);
        } finally {
            ModList.get().setLoaded(EasyVillagers.MODID, false);
        }
    }

    @Test
    void guardsAreDrawnAndVoicedAsHumanVillagers() throws Exception {
        GameHost host = TestWorld.fresh();
        GuardVillagers.install();
        try {
            // Registered again inside this test so that guards pick up the compat renderer now
            // that Guard Villagers is installed.
            ClientModEvents.onRegisterRenderers(new EntityRenderersEvent.RegisterRenderers());
            ServerLevel level = host.server.overworld();
            // These UUIDs give a male and a female look.
            Guard male = guard(level, 1, 6);
            Guard female = guard(level, 2, -6);
            // One compat renderer serves both guards; its model changes with each render call.
            GuardVillagerCompatRenderer guards = assertInstanceOf(GuardVillagerCompatRenderer.class, new EntityRenderDispatcher(MC).getRenderer(male));
            // getModel reflects the last render, so rendering the female first and then the male
            // checks the switch in both directions.
            guards.render(female, 0.0F, 1.0F, new PoseStack(), null, 0);
            assertInstanceOf(FemaleVillagerModel.class, guards.getModel());
            guards.render(male, 0.0F, 1.0F, new PoseStack(), null, 0);
            assertFalse(guards.getModel() instanceof FemaleVillagerModel);

            // The test host's playSound returns the event that actually played: the guard hurt
            // sound becomes the female hurt voice, and the guard ambient sound becomes the male
            // click.
            assertSame(HumanVillagerSounds.femaleHurt(), level.playSound(null, female.getX(), female.getY(), female.getZ(),
                    GuardVillagers.GUARD_HURT, SoundSource.HOSTILE, 1.0F, 1.0F));
            assertSame(HumanVillagerSounds.maleClick(), level.playSound(null, male.getX(), male.getY(), male.getZ(),
                    GuardVillagers.GUARD_AMBIENT, SoundSource.HOSTILE, 1.0F, 1.0F));
            // A guard death sound played at x 0, away from both guards, comes back unchanged.
            assertSame(GuardVillagers.GUARD_DEATH, level.playSound(null, 0.0D, 64.0D, 0.0D, GuardVillagers.GUARD_DEATH, SoundSource.HOSTILE, 1.0F, 1.0F));
        } finally {
            ModList.get().setLoaded(GuardVillagers.MODID, false);
        }
    }

    @Test
    void withoutTheCompatModsTheirButtonsLayersAndHandlersStayOut() throws Exception {
        GameHost host = TestWorld.fresh();
        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 2, 0);
        // Opens the equipment screen with none of the compat mods installed.
        PacketDistributor.sendToServer(new VillagerEquipmentPacket(villager.getId()));
        assertTrue(MC.screen.children().stream().noneMatch(c -> c instanceof VillagerCuriosButton || c instanceof VillagerAccessoriesButton));
        AbstractContainerMenu menu = host.player.containerMenu;
        PacketDistributor.sendToServer(new VillagerCuriosPacket(villager.getId()));
        PacketDistributor.sendToServer(new VillagerAccessoriesPacket(villager.getId()));
        // The compat packets, sent without their mods, must leave the open menu as it was.
        assertSame(menu, host.player.containerMenu);
        assertTrue(layers(villager).stream().noneMatch(l -> l instanceof CuriosLayer || l instanceof AccessoriesRenderLayer
                || l instanceof AccessoriesFallbackRenderLayer));

        host.player.setShiftKeyDown(true);
        // Without Easy Villagers, a sneak right-click neither removes the villager nor gives an
        // item.
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertFalse(villager.isRemoved());
        assertTrue(host.player.getMainHandItem().isEmpty());
    }

    /** Presses a button of the open screen; returns the screen shown then. */
    private static AbstractContainerScreen<?> press(Class<?> button) {
        ((Button) MC.screen.children().stream().filter(button::isInstance).findFirst().orElseThrow()).onPress();
        // The screen is read after onPress has run, so this is the screen that the button opened.
        return (AbstractContainerScreen<?>) MC.screen;
    }

    private static Guard guard(ServerLevel level, long uuid, double x) {
        Guard guard = GuardVillagers.GUARD.create(level);
        guard.setUUID(new java.util.UUID(0L, uuid));
        // Positioned before addFreshEntity, so the guard enters the level at the given x, at y 64
        // and z 0.
        guard.moveTo(x, 64.0D, 0.0D, 0.0F, 0.0F);
        level.addFreshEntity(guard);
        return guard;
    }

    /** The layers of a renderer built now, as the game builds them once every mod has loaded. */
    @SuppressWarnings("unchecked")
    private static List<Object> layers(Entity entity) throws Exception {
        // The layers field is private to LivingEntityRenderer, so it is read by reflection; a
        // fresh dispatcher builds a fresh renderer for the entity.
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        return (List<Object>) layers.get(new EntityRenderDispatcher(MC).getRenderer(entity));
    }
}
