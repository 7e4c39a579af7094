/*
 * Declares ten sound events in one deferred register under the slimpatch namespace: a male and a
 * female form each of click, hurt, death, positive reaction and negative reaction. register must
 * attach that register to the mod event bus at startup. Each getter then calls get on its holder,
 * which works only once the registry entries exist. sound builds every entry with
 * createVariableRangeEvent, so no event has a fixed range, and each event's id path is the same
 * name that sound was given.
 */
package com.renratec.slimpatch.sounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The human villagers' voices. Callers get them through methods because the events exist only
 * once registration has run.
 */
public final class HumanVillagerSounds {
    /**
     * Shared by every holder below; nothing reaches the game registry until register hands this to
     * the mod bus.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "slimpatch");

    /**
     * SOUND_EVENTS is declared above these holders, so it is already set when sound runs during
     * static initialisation; placed below them, it would still be null at that point.
     */
    private static final DeferredHolder<SoundEvent, SoundEvent> MALE_CLICK = sound("male_click");
    private static final DeferredHolder<SoundEvent, SoundEvent> FEMALE_CLICK = sound("female_click");
    private static final DeferredHolder<SoundEvent, SoundEvent> MALE_HURT = sound("male_hurt");
    private static final DeferredHolder<SoundEvent, SoundEvent> FEMALE_HURT = sound("female_hurt");
    private static final DeferredHolder<SoundEvent, SoundEvent> MALE_DEATH = sound("male_death");
    private static final DeferredHolder<SoundEvent, SoundEvent> FEMALE_DEATH = sound("female_death");
    private static final DeferredHolder<SoundEvent, SoundEvent> MALE_REACTION_POSITIVE = sound("male_reaction_positive");
    private static final DeferredHolder<SoundEvent, SoundEvent> FEMALE_REACTION_POSITIVE = sound("female_reaction_positive");
    private static final DeferredHolder<SoundEvent, SoundEvent> MALE_REACTION_NEGATIVE = sound("male_reaction_negative");
    private static final DeferredHolder<SoundEvent, SoundEvent> FEMALE_REACTION_NEGATIVE = sound("female_reaction_negative");

    private HumanVillagerSounds() {
    }

    /**
     * Call this once; a deferred register can be attached to only one event bus.
     */
    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }

    /**
     * Each getter resolves its holder at call time, so the result is the registered event, and a
     * call made before registration fails instead of returning a value.
     */
    public static SoundEvent maleClick() {
        return MALE_CLICK.get();
    }

    public static SoundEvent femaleClick() {
        return FEMALE_CLICK.get();
    }

    public static SoundEvent maleHurt() {
        return MALE_HURT.get();
    }

    public static SoundEvent femaleHurt() {
        return FEMALE_HURT.get();
    }

    public static SoundEvent maleDeath() {
        return MALE_DEATH.get();
    }

    public static SoundEvent femaleDeath() {
        return FEMALE_DEATH.get();
    }

    public static SoundEvent maleReactionPositive() {
        return MALE_REACTION_POSITIVE.get();
    }

    public static SoundEvent femaleReactionPositive() {
        return FEMALE_REACTION_POSITIVE.get();
    }

    public static SoundEvent maleReactionNegative() {
        return MALE_REACTION_NEGATIVE.get();
    }

    public static SoundEvent femaleReactionNegative() {
        return FEMALE_REACTION_NEGATIVE.get();
    }

    /**
     * For the name male_hurt, both the registry entry and the sound event id become
     * slimpatch:male_hurt.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("slimpatch", name)));
    }
}
