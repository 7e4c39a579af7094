/*
 * Decides from an entity's UUID alone whether a guard uses the female or the male model, and
 * supplies the one texture shared by all guards. The result depends only on the UUID, so the
 * renderer and the sound handler always agree for the same entity.
 */
package com.renratec.slimpatch.compat.guardvillagers;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class GuardVillagerVisualResolver {

	private static final ResourceLocation GUARD_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("slimpatch", "textures/entity/compatibility/guard_villagers/skin_01.png");

	private GuardVillagerVisualResolver() {
	}

	public static boolean useFemaleModel(Entity entity) {
		return (stableHash(entity.getUUID()) & 1L) != 0L;
	}

	public static ResourceLocation getTexture() {
		return GUARD_TEXTURE;
	}

	private static long stableHash(UUID uuid) {
		// Folds both UUID halves into one long. The shift and multiply steps then mix the high
		// bits down into the low bit that useFemaleModel tests.
		long value = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
		value ^= value >>> 33;
		value *= 0xff51afd7ed558ccdL;
		value ^= value >>> 33;
		value *= 0xc4ceb9fe1a85ec53L;
		value ^= value >>> 33;
		return value;
	}
}
