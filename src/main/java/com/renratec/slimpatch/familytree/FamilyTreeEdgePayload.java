package com.renratec.slimpatch.familytree;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One link between two family tree nodes, named by their node ids.
 */
public class FamilyTreeEdgePayload {
    /** PARENT runs from the parent to the child; SPOUSE joins a married pair. */
    public enum EdgeType {
        PARENT,
        SPOUSE
    }

    private final String fromNodeId;
    private final String toNodeId;
    private final EdgeType type;

    public FamilyTreeEdgePayload(String fromNodeId, String toNodeId, EdgeType type) {
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
        this.type = type;
    }

    public String getFromNodeId() {
        return fromNodeId;
    }

    public String getToNodeId() {
        return toNodeId;
    }

    public EdgeType getType() {
        return type;
    }

    /** Field order here must match decode exactly. */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(fromNodeId);
        buf.writeUtf(toNodeId);
        // writeEnum sends the ordinal, so EdgeType must be changed on client and server together.
        buf.writeEnum(type);
    }

    public static FamilyTreeEdgePayload decode(FriendlyByteBuf buf) {
        // Java evaluates arguments from left to right, so the reads follow the write order: from,
        // then to, then type.
        return new FamilyTreeEdgePayload(buf.readUtf(), buf.readUtf(), buf.readEnum(EdgeType.class));
    }
}
