// Stand-in for Minecraft 1.21.1's DamageSource: the kind of damage and who caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /**
     * Uses only the direct entity; the game's sources may also carry a fixed position.
     */
    @Nullable
    public Vec3 getSourcePosition() {
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(TagKey<DamageType> tag) {
        return tag.contains(type);
    }
}
