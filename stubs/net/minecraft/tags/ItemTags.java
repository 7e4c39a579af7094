// Stand-in for Minecraft 1.21.1's ItemTags: the item tags this project tests.
package net.minecraft.tags;

import java.util.HashSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /** Filled by Items as the flowers are registered. */
    public static final TagKey<Item> FLOWERS = new TagKey<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("flowers"), new HashSet<>());
}
