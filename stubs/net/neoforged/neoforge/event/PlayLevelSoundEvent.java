// Stand-in for NeoForge 21.1's PlayLevelSoundEvent: posted when a level plays a sound, which a
// listener may swap or cancel.
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
    private final Level level;
    @Nullable
    private Holder<SoundEvent> sound;

    /**
     * The source is dropped here, so NeoForge's getSource and setSource, and its volume and pitch,
     * are absent.
     */
    protected PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source) {
        this.level = level;
        this.sound = sound;
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public void setSound(@Nullable Holder<SoundEvent> sound) {
        this.sound = sound;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source) {
            super(level, sound, source);
            this.position = position;
        }

        public Vec3 getPosition() {
            return position;
        }
    }
}
