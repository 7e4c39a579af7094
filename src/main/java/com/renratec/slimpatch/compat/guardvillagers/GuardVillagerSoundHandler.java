/*
 * Replaces the Guard Villagers mod's guard ambient, hurt and death sounds with human villager
 * sounds whose gender matches the guard's model. onPlaySoundAtPosition first checks the compat
 * option, the loaded mod and the sound id. It then finds the nearest guard around the sound's
 * position, and getReplacementSound picks the male or female variant. The gender comes from
 * GuardVillagerVisualResolver, the same source the renderer uses, so what a guard sounds like
 * matches how it looks. If no guard is found near the sound, the original sound plays unchanged.
 */
package com.renratec.slimpatch.compat.guardvillagers;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.sounds.HumanVillagerSounds;

import java.util.Comparator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

public class GuardVillagerSoundHandler {

	private static final ResourceLocation GUARD_ENTITY_ID = ResourceLocation.fromNamespaceAndPath("guardvillagers", "guard");
	private static final ResourceLocation GUARD_AMBIENT_SOUND_ID = ResourceLocation.fromNamespaceAndPath("guardvillagers", "entity.guard.ambient");
	private static final ResourceLocation GUARD_HURT_SOUND_ID = ResourceLocation.fromNamespaceAndPath("guardvillagers", "entity.guard.hurt");
	private static final ResourceLocation GUARD_DEATH_SOUND_ID = ResourceLocation.fromNamespaceAndPath("guardvillagers", "entity.guard.death");
	/**
	 * Half-width in blocks of the cube searched around the sound position: 1.5 gives a 3×3×3 box,
	 * so a guard more than 1.5 blocks away on any axis is not matched.
	 */
	private static final double SEARCH_RADIUS = 1.5D;

	@SubscribeEvent
	public static void onPlaySoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
		// Cheap checks run first, so nothing else happens when the option is off or the mod is
		// absent.
		if (!Config.GUARD_VILLAGERS_VISUAL_COMPAT.get() || !ModList.get().isLoaded("guardvillagers")) {
			return;
		}
		if (event.getSound() == null) {
			return;
		}

		ResourceLocation soundId = event.getSound().value().getLocation();
		// Only the three guard sounds go on; every other sound passes through untouched.
		if (!GUARD_AMBIENT_SOUND_ID.equals(soundId)
			&& !GUARD_HURT_SOUND_ID.equals(soundId)
			&& !GUARD_DEATH_SOUND_ID.equals(soundId)) {
			return;
		}

		// The event carries a position but no emitting entity, so the guard is found by where the
		// sound plays.
		Entity entity = findNearestGuard(event.getPosition(), event.getLevel());
		if (entity == null) {
			return;
		}

		SoundEvent replacement = getReplacementSound(entity, soundId);
		if (replacement == null) {
			return;
		}

		// wrapAsHolder turns the plain SoundEvent into the Holder type that setSound takes.
		event.setSound(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(replacement));
	}

	private static Entity findNearestGuard(Vec3 position, Level level) {
		// A zero-size box at the position, grown by the radius on every side.
		AABB searchBox = new AABB(position, position).inflate(SEARCH_RADIUS);
		// A null excluded entity means no entity is skipped. Guards are matched by the registry
		// key of their entity type, not by class. If several guards are in the box, the smallest
		// squared distance wins: guards 0.5 and 1.2 blocks away give 0.25 and 1.44, so the first
		// one is chosen.
		return level.getEntities((Entity) null, searchBox, entity -> GUARD_ENTITY_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())))
			.stream()
			.min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(position)))
			.orElse(null);
	}

	private static SoundEvent getReplacementSound(Entity entity, ResourceLocation soundId) {
		// The same choice the renderer makes, so a guard drawn female gets female sounds.
		boolean female = GuardVillagerVisualResolver.useFemaleModel(entity);
		if (GUARD_AMBIENT_SOUND_ID.equals(soundId)) {
			return female ? HumanVillagerSounds.femaleClick() : HumanVillagerSounds.maleClick();
		}
		if (GUARD_HURT_SOUND_ID.equals(soundId)) {
			return female ? HumanVillagerSounds.femaleHurt() : HumanVillagerSounds.maleHurt();
		}
		if (GUARD_DEATH_SOUND_ID.equals(soundId)) {
			return female ? HumanVillagerSounds.femaleDeath() : HumanVillagerSounds.maleDeath();
		}
		// Any other id yields null, and the caller then leaves the sound as it is.
		return null;
	}
}
