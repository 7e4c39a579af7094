// Stand-in for NeoForge 21.1's NeoForgeRegistries: the registries NeoForge adds to the game's.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types")));
}
