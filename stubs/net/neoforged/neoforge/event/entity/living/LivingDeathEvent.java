// Stand-in for NeoForge 21.1's LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        // Source dropped here; NeoForge returns it from getSource.
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
