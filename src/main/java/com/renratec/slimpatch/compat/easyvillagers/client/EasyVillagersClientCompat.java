/*
 * Attaches this project's villager renderers to seven block-entity ids under the easy_villagers
 * namespace, but only when the compatibility option is on and that mod is loaded. Renderers can be
 * registered in two ways: through the renderer-registration event, or directly into the vanilla
 * BlockEntityRenderers table. Both lists map the same ids to the same factories. An id missing
 * from the block-entity registry is skipped without error.
 */
package com.renratec.slimpatch.compat.easyvillagers.client;

import com.renratec.slimpatch.Config;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class EasyVillagersClientCompat {
    private static final String MOD_ID = "easy_villagers";

    private EasyVillagersClientCompat() {
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both conditions have to hold; otherwise nothing is registered and the other mod's own
        // renderers stay in place.
        if (!Config.ENABLE_EASY_VILLAGERS_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        // Trader and auto_trader share one renderer, so both show a villager together with its
        // workstation.
        register(event, "trader", EasyVillagersTraderBlockRenderer::new);
        register(event, "auto_trader", EasyVillagersTraderBlockRenderer::new);
        register(event, "farmer", EasyVillagersFarmerBlockRenderer::new);
        register(event, "breeder", EasyVillagersBreederBlockRenderer::new);
        // An offset of 0.0 keeps the villager at the block's center.
        register(event, "inventory_viewer", context -> new EasyVillagersSimpleFacingVillagerBlockRenderer(context, 0.0D));
        register(event, "incubator", context -> new EasyVillagersSimpleFacingVillagerBlockRenderer(context, 0.0D));
        register(event, "iron_farm", EasyVillagersIronFarmBlockRenderer::new);
    }

    /**
     * Registers the same id-to-renderer mapping without an event, writing straight into the
     * vanilla renderer table.
     */
    public static void registerLateBlockEntityRenderers() {
        if (!Config.ENABLE_EASY_VILLAGERS_COMPATIBILITY.get() || !ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        registerLate("trader", EasyVillagersTraderBlockRenderer::new);
        registerLate("auto_trader", EasyVillagersTraderBlockRenderer::new);
        registerLate("farmer", EasyVillagersFarmerBlockRenderer::new);
        registerLate("breeder", EasyVillagersBreederBlockRenderer::new);
        registerLate("inventory_viewer", context -> new EasyVillagersSimpleFacingVillagerBlockRenderer(context, 0.0D));
        registerLate("incubator", context -> new EasyVillagersSimpleFacingVillagerBlockRenderer(context, 0.0D));
        registerLate("iron_farm", EasyVillagersIronFarmBlockRenderer::new);
    }

    private static void register(EntityRenderersEvent.RegisterRenderers event, String path, BlockEntityRendererProvider provider) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        // getOptional means an id this mod version does not register is simply ignored.
        BuiltInRegistries.BLOCK_ENTITY_TYPE.getOptional(id)
                .ifPresent(type -> event.registerBlockEntityRenderer(type, provider));
    }

    private static void registerLate(String path, BlockEntityRendererProvider provider) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.getOptional(id)
                .ifPresent(type -> BlockEntityRenderers.register(type, provider));
    }
}
