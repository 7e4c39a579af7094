// Stand-in for NeoForge 21.1's IAttachmentHolder: an object that carries data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    /** The attachment of this type, made on first use. */
    <T> T getData(AttachmentType<T> type);
}
