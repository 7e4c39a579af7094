// Stand-in for NeoForge 21.1's AttachmentType: a kind of data attachment, made on first use and saved
// with its holder through its serializer. Types are registered in NeoForgeRegistries.ATTACHMENT_TYPES.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueConstructor;
    final IAttachmentSerializer<Tag, T> serializer;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueConstructor = builder.defaultValueConstructor;
        this.serializer = builder.serializer;
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueConstructor;
        private IAttachmentSerializer<Tag, T> serializer;

        private Builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
            this.defaultValueConstructor = defaultValueConstructor;
        }

        /** The attachment is saved with its holder. */
        @SuppressWarnings("unchecked")
        public Builder<T> serialize(IAttachmentSerializer<?, T> serializer) {
            this.serializer = (IAttachmentSerializer<Tag, T>) serializer;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
