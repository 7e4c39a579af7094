package com.renratec.slimpatch.familytree;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What a client needs to draw one face in the family tree, the ledger or a grave screen. It
 * carries only skin references; the client turns them into a texture.
 */
public class FamilyTreePortraitPayload {
    public enum PortraitType {
        VILLAGER_DEFAULT,
        VILLAGER_RESOURCE,
        VILLAGER_CUSTOM_PNG,
        PLAYER_PLACEHOLDER
    }

    private final PortraitType type;
    /**
     * Sent as a VarInt: small indices take one byte, while negative ones take five.
     */
    private final int skinIndex;
    private final String skinResourcePath;
    private final String savedSkinInput;
    private final boolean deceased;
    /**
     * The array is kept as given, so changing it after construction changes what encode sends.
     */
    private final byte[] pngData;

    public FamilyTreePortraitPayload(PortraitType type, int skinIndex, String skinResourcePath, String savedSkinInput,
                                     boolean deceased, byte[] pngData) {
        this.type = type;
        this.skinIndex = skinIndex;
        this.skinResourcePath = skinResourcePath;
        this.savedSkinInput = savedSkinInput;
        this.deceased = deceased;
        this.pngData = pngData;
    }

    public PortraitType getType() {
        return type;
    }

    public int getSkinIndex() {
        return skinIndex;
    }

    public String getSkinResourcePath() {
        return skinResourcePath;
    }

    public String getSavedSkinInput() {
        return savedSkinInput;
    }

    /** The PNG of a custom skin; empty when the client has to find the skin by path instead. */
    public byte[] getPngData() {
        return pngData;
    }

    /** Field order here must match decode exactly. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(type);
        buf.writeVarInt(skinIndex);
        buf.writeUtf(skinResourcePath);
        buf.writeUtf(savedSkinInput);
        buf.writeBoolean(deceased);
        // writeByteArray prefixes the length, so an empty array decodes back as an empty array.
        buf.writeByteArray(pngData);
    }

    public static FamilyTreePortraitPayload decode(FriendlyByteBuf buf) {
        // The argument order matches encode, since Java evaluates arguments from left to right.
        return new FamilyTreePortraitPayload(buf.readEnum(PortraitType.class), buf.readVarInt(), buf.readUtf(),
                buf.readUtf(), buf.readBoolean(), buf.readByteArray());
    }
}
