// Stand-in for Minecraft 1.21.1's DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /**
     * Fixed in code to three types; the game loads the contents of this tag from data.
     */
    public static final TagKey<DamageType> BYPASSES_SHIELD = new TagKey<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type")),
            ResourceLocation.withDefaultNamespace("bypasses_shield"),
            java.util.Set.of(DamageSources.FALL, DamageSources.MAGIC, DamageSources.GENERIC));
}
