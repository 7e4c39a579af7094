package com.renratec.slimpatch.network;

import com.renratec.slimpatch.familytree.FamilyTreeEdgePayload;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the reply to RequestFamilyTreePacket. Carries the tree around one villager as
 * nodes and edges and opens the family tree screen; truncated says the tree was cut short.
 */
public class FamilyTreeDataPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "family_tree_data");
    public static final Type<FamilyTreeDataPacket> TYPE = new Type<>(ID);
    /**
     * Encode and decode must agree on the layout described on encode, including where the flag
     * sits.
     */
    public static final StreamCodec<FriendlyByteBuf, FamilyTreeDataPacket> CODEC =
            StreamCodec.of(FamilyTreeDataPacket::encode, FamilyTreeDataPacket::decode);

    private final UUID rootVillagerUuid;
    private final List<FamilyTreeNodePayload> nodes;
    private final List<FamilyTreeEdgePayload> edges;
    private final boolean truncated;

    public FamilyTreeDataPacket(UUID rootVillagerUuid, List<FamilyTreeNodePayload> nodes,
                                List<FamilyTreeEdgePayload> edges, boolean truncated) {
        this.rootVillagerUuid = rootVillagerUuid;
        this.nodes = nodes;
        this.edges = edges;
        this.truncated = truncated;
    }

    /**
     * Wire layout: root UUID, truncated flag, then each list as a varint count and its entries.
     */
    private static void encode(FriendlyByteBuf buf, FamilyTreeDataPacket packet) {
        // The truncated flag goes second on the wire, although it is the last constructor
        // argument.
        buf.writeUUID(packet.rootVillagerUuid);
        buf.writeBoolean(packet.truncated);
        // An empty list is written as a count of 0 with no entries after it.
        buf.writeVarInt(packet.nodes.size());
        for (FamilyTreeNodePayload node : packet.nodes) {
            // Each node writes its own fields; its decode must read them back in the same order.
            node.encode(buf);
        }
        buf.writeVarInt(packet.edges.size());
        for (FamilyTreeEdgePayload edge : packet.edges) {
            edge.encode(buf);
        }
    }

    private static FamilyTreeDataPacket decode(FriendlyByteBuf buf) {
        UUID root = buf.readUUID();
        boolean truncated = buf.readBoolean();
        // The count sizes the list up front. A negative varint makes the ArrayList constructor
        // throw, which fails the decode.
        int nodeCount = buf.readVarInt();
        List<FamilyTreeNodePayload> nodes = new ArrayList<>(nodeCount);
        for (int i = 0; i < nodeCount; i++) {
            nodes.add(FamilyTreeNodePayload.decode(buf));
        }
        int edgeCount = buf.readVarInt();
        List<FamilyTreeEdgePayload> edges = new ArrayList<>(edgeCount);
        for (int i = 0; i < edgeCount; i++) {
            // Edges follow all the nodes, so every node must be read completely before the edge
            // count is read.
            edges.add(FamilyTreeEdgePayload.decode(buf));
        }
        // The arguments are given in constructor order, not wire order: root, nodes, edges,
        // truncated.
        return new FamilyTreeDataPacket(root, nodes, edges, truncated);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(FamilyTreeDataPacket msg, IPayloadContext ctx) {
        // The client handler runs inside enqueueWork, on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            try {
                // The lookup uses the raw List class, so the handler receives the decoded lists
                // without element types; the signature must still match exactly.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("openFamilyTreeScreen", UUID.class, List.class, List.class, boolean.class)
                        .invoke(null, msg.rootVillagerUuid, msg.nodes, msg.edges, msg.truncated);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
