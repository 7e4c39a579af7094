package com.renratec.slimpatch.familytree;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One person in the family tree. The ledger and the grave screen reuse it as their row and
 * portrait data.
 */
public class FamilyTreeNodePayload {
    /** A family tree holds villagers and the players they are married to or children of. */
    public enum NodeType {
        VILLAGER,
        PLAYER
    }

    private final String nodeId;
    private final NodeType type;
    private final UUID uuid;
    private final String displayName;
    private final String gender;
    private final String ageStage;
    private final boolean alive;
    private final boolean root;
    private final boolean bornFromFamilySystem;
    private final FamilyTreePortraitPayload portrait;

    /**
     * encode writes every field without a null check, so none may be null when the node is sent.
     */
    public FamilyTreeNodePayload(String nodeId, NodeType type, UUID uuid, String displayName, String gender,
                                 String ageStage, boolean alive, boolean root, boolean bornFromFamilySystem,
                                 FamilyTreePortraitPayload portrait) {
        this.nodeId = nodeId;
        this.type = type;
        this.uuid = uuid;
        this.displayName = displayName;
        this.gender = gender;
        this.ageStage = ageStage;
        this.alive = alive;
        this.root = root;
        this.bornFromFamilySystem = bornFromFamilySystem;
        this.portrait = portrait;
    }

    /** Edges refer to nodes by this id. */
    public String getNodeId() {
        return nodeId;
    }

    public NodeType getType() {
        return type;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGender() {
        return gender;
    }

    public String getAgeStage() {
        return ageStage;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Marks the node the tree is centred on; grave and ledger nodes pass false. */
    public boolean isRoot() {
        return root;
    }

    public boolean isBornFromFamilySystem() {
        return bornFromFamilySystem;
    }

    public FamilyTreePortraitPayload getPortrait() {
        return portrait;
    }

    /** Field order here must match decode exactly. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(nodeId);
        // Sent as an ordinal, so NodeType must match on both sides.
        buf.writeEnum(type);
        buf.writeUUID(uuid);
        buf.writeUtf(displayName);
        buf.writeUtf(gender);
        buf.writeUtf(ageStage);
        buf.writeBoolean(alive);
        buf.writeBoolean(root);
        buf.writeBoolean(bornFromFamilySystem);
        // The portrait decodes itself from the stream, so it must stay last, matching decode.
        portrait.encode(buf);
    }

    public static FamilyTreeNodePayload decode(FriendlyByteBuf buf) {
        // Arguments are evaluated from left to right, so the three booleans come back as alive,
        // root and bornFromFamilySystem, in that order.
        return new FamilyTreeNodePayload(buf.readUtf(), buf.readEnum(NodeType.class), buf.readUUID(), buf.readUtf(),
                buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                FamilyTreePortraitPayload.decode(buf));
    }
}
