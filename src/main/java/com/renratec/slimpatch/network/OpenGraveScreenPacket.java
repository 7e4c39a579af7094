package com.renratec.slimpatch.network;

import com.renratec.slimpatch.familytree.FamilyTreePortraitPayload;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: opens the grave screen for one death record, with the dead villager's name,
 * gender, age stage, kind and portrait.
 */
public class OpenGraveScreenPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "open_grave_screen");
    public static final Type<OpenGraveScreenPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, OpenGraveScreenPacket> CODEC =
            StreamCodec.of(OpenGraveScreenPacket::encode, OpenGraveScreenPacket::decode);

    /**
     * A UUID is written as two longs, a fixed 16 bytes.
     */
    private final UUID recordId;
    private final String displayName;
    private final String gender;
    private final String ageStage;
    private final String entityKind;
    private final FamilyTreePortraitPayload portrait;

    public OpenGraveScreenPacket(UUID recordId, String displayName, String gender, String ageStage,
                                 String entityKind, FamilyTreePortraitPayload portrait) {
        this.recordId = recordId;
        this.displayName = displayName;
        this.gender = gender;
        this.ageStage = ageStage;
        this.entityKind = entityKind;
        this.portrait = portrait;
    }

    /**
     * The portrait is preceded by a presence flag, because the grave screen draws a placeholder
     * for a null one.
     */
    private static void encode(FriendlyByteBuf buf, OpenGraveScreenPacket packet) {
        // Order on the wire: UUID, four strings, presence flag, then the portrait only when the
        // flag is true.
        buf.writeUUID(packet.recordId);
        buf.writeUtf(packet.displayName);
        buf.writeUtf(packet.gender);
        buf.writeUtf(packet.ageStage);
        buf.writeUtf(packet.entityKind);
        buf.writeBoolean(packet.portrait != null);
        if (packet.portrait != null) {
            packet.portrait.encode(buf);
        }
    }

    private static OpenGraveScreenPacket decode(FriendlyByteBuf buf) {
        // Arguments run left to right, so the flag is read after the four strings, matching
        // encode. Moving the portrait argument earlier would misread the buffer.
        return new OpenGraveScreenPacket(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readBoolean() ? FamilyTreePortraitPayload.decode(buf) : null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * ClientGraveScreenHandler is reached by reflection so this class still loads on a dedicated
     * server.
     */
    public static void handle(OpenGraveScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // The portrait may be null here and is passed through as null. The lookup uses
                // exact parameter types, so a signature change makes it fail into the catch.
                Class.forName("com.renratec.slimpatch.client.ClientGraveScreenHandler")
                        .getMethod("openGraveScreen", UUID.class, String.class, String.class, String.class, String.class, FamilyTreePortraitPayload.class)
                        .invoke(null, msg.recordId, msg.displayName, msg.gender, msg.ageStage, msg.entityKind, msg.portrait);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
