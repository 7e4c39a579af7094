/*
 * Client-only mod-bus handlers that the loader finds through the annotation, each run once when
 * its event fires. The renderer factories bake the model layers registered in
 * onRegisterLayerDefinitions, so each LAYER_LOCATION key must match in both handlers. The compat
 * classes receive the same events so that they can add their own renderers in the same pass.
 * Client setup also attaches the config screen factory and queues the late block-entity renderer
 * work.
 */
package com.renratec.slimpatch.client;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.client.gui.SlimPatchConfigScreen;
import com.renratec.slimpatch.client.gui.VillagerEquipmentScreen;
import com.renratec.slimpatch.client.key.ModKeyBindings;
import com.renratec.slimpatch.client.model.CustomVillagerModelMale;
import com.renratec.slimpatch.client.model.FemaleVillagerModel;
import com.renratec.slimpatch.client.renderer.HumanVillagerRenderer;
import com.renratec.slimpatch.client.renderer.HumanZombieVillagerRenderer;
import com.renratec.slimpatch.compat.curios.VillagerCuriosMenu;
import com.renratec.slimpatch.compat.curios.client.VillagerCuriosScreen;
import com.renratec.slimpatch.compat.easyvillagers.client.EasyVillagersClientCompat;
import com.renratec.slimpatch.compat.guardvillagers.client.GuardVillagersClientCompat;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * The mod's client registrations on the mod bus: entity renderers and model layers, the talk key,
 * the equipment and curios menu screens, and the config screen.
 */
@EventBusSubscriber(modid = "slimpatch", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The lambda runs when renderers are built, not when this call is made, so the layer baked
        // here is resolved from the definitions registered in onRegisterLayerDefinitions.
        event.registerEntityRenderer(ModEntities.MALE_VILLAGER.get(), context ->
                new HumanVillagerRenderer<>(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION))));
        // Same renderer class as the male type; only the model and its layer differ.
        event.registerEntityRenderer(ModEntities.FEMALE_VILLAGER.get(), context ->
                new HumanVillagerRenderer<>(context, new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION))));
        // The zombie renderer is built from the context alone.
        event.registerEntityRenderer(ModEntities.HUMAN_ZOMBIE_VILLAGER.get(), HumanZombieVillagerRenderer::new);
        // Both compat hooks are called whether or not the matching mods are loaded.
        EasyVillagersClientCompat.registerRenderers(event);
        GuardVillagersClientCompat.registerRenderer(event);
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The same key is used by bakeLayer in onRegisterRenderers, so renaming one side without
        // the other leaves no layer to bake.
        event.registerLayerDefinition(CustomVillagerModelMale.LAYER_LOCATION, CustomVillagerModelMale::createBodyLayer);
        event.registerLayerDefinition(FemaleVillagerModel.LAYER_LOCATION, FemaleVillagerModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        ModKeyBindings.register(event);
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // This links each menu type to the screen the client opens when the server opens that
        // menu; the curios screen is registered unconditionally, like the equipment screen.
        event.register(VillagerEquipmentMenu.VILLAGER_EQUIPMENT.get(), VillagerEquipmentScreen::new);
        event.register(VillagerCuriosMenu.VILLAGER_CURIOS.get(), VillagerCuriosScreen::new);
    }

    /** The config screen is opened from the mods list through the mod's container. */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // getModContainerById returns an Optional, so nothing happens if no container has this id;
        // the cast gives the lambda its target type, and each opening builds a new screen that
        // returns to the parent when closed.
        ModList.get().getModContainerById("slimpatch").ifPresent(container -> container.registerExtensionPoint(
                IConfigScreenFactory.class, (IConfigScreenFactory) (mod, parent) -> new SlimPatchConfigScreen(parent)));
        // Easy Villagers registers its own block-entity renderers in the same event as ours, in
        // either order, so ours are written again after every mod's renderer event to be kept.
        event.enqueueWork(EasyVillagersClientCompat::registerLateBlockEntityRenderers);
    }
}
