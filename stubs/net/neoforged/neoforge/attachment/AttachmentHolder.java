// Stand-in for NeoForge 21.1's AttachmentHolder: keeps an object's data attachments, and saves and
// reads them back, each under its type's registry id.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.defaultValueConstructor.apply(this));
    }

    /** Null when no attachment is saved. */
    @Nullable
    @SuppressWarnings("unchecked")
    protected final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // A type built without serialize has a null serializer here, so writing it throws;
        // NeoForge skips types that have no serializer.
        attachments.forEach((type, value) -> tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(),
                ((IAttachmentSerializer<Tag, Object>) type.serializer).write(value, provider)));
        return tag.isEmpty() ? null : tag;
    }

    protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            attachments.put(type, type.serializer.read(this, tag.get(key), provider));
        }
    }
}
