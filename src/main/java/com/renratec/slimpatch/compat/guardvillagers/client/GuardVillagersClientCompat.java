/*
 * Registers GuardVillagerCompatRenderer for the guard entity type, but only when the visual compat
 * option is on and the Guard Villagers mod is loaded; otherwise the guard keeps its own renderer.
 */
package com.renratec.slimpatch.compat.guardvillagers.client;

import com.renratec.slimpatch.Config;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class GuardVillagersClientCompat {

	private static final ResourceLocation GUARD_ENTITY_ID =
		ResourceLocation.fromNamespaceAndPath("guardvillagers", "guard");

	private GuardVillagersClientCompat() {
	}

	public static void registerRenderer(EntityRenderersEvent.RegisterRenderers event) {
		if (!Config.GUARD_VILLAGERS_VISUAL_COMPAT.get() || !ModList.get().isLoaded("guardvillagers")) {
			return;
		}

		// The type is found by its registry id, not by class, so no mod class is needed. If the id
		// is absent, nothing is registered. The raw casts are needed because the lookup yields an
		// EntityType of unknown type.
		BuiltInRegistries.ENTITY_TYPE.getOptional(GUARD_ENTITY_ID)
			.ifPresent(entityType -> event.registerEntityRenderer((EntityType) entityType,
				(EntityRendererProvider<Mob>) GuardVillagerCompatRenderer::new));
	}
}
