/*
 * Carries a newborn child's starting choices from server to client and hands them to a client
 * screen method that is looked up by name. The wire layout is a VarInt, four length-prefixed
 * strings and another VarInt, and decode reads them back in that order. The handler runs on the
 * main thread, looks up DialogueClientHandler.openBirthChildScreen by reflection and invokes it as
 * a static method. Any failure, including a renamed method or a changed parameter list, is
 * swallowed, so the screen simply does not appear.
 */
package com.renratec.slimpatch.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the reply to RequestBirthScreenPacket. Opens the birth screen with the
 * child's starting choices; the screen answers with ConfirmBirthPacket.
 */
public class OpenBirthScreenPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "open_birth_screen");
    public static final Type<OpenBirthScreenPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, OpenBirthScreenPacket> CODEC =
            StreamCodec.of(OpenBirthScreenPacket::encode, OpenBirthScreenPacket::decode);

    private final int spouseEntityId;
    private final String villagerName;
    private final String childGender;
    private final String initialPersonality;
    private final String skinType;
    private final int initialSkinId;

    public OpenBirthScreenPacket(int spouseEntityId, String villagerName, String childGender,
                                 String initialPersonality, String skinType, int initialSkinId) {
        this.spouseEntityId = spouseEntityId;
        this.villagerName = villagerName;
        this.childGender = childGender;
        this.initialPersonality = initialPersonality;
        this.skinType = skinType;
        this.initialSkinId = initialSkinId;
    }

    /**
     * The write order here is the contract with decode, so adding or moving a field means changing
     * both methods together.
     */
    private static void encode(FriendlyByteBuf buf, OpenBirthScreenPacket packet) {
        buf.writeVarInt(packet.spouseEntityId);
        // Each string carries its own length prefix, which is how readUtf on the client finds
        // where one string ends and the next begins.
        buf.writeUtf(packet.villagerName);
        buf.writeUtf(packet.childGender);
        buf.writeUtf(packet.initialPersonality);
        buf.writeUtf(packet.skinType);
        buf.writeVarInt(packet.initialSkinId);
    }

    private static OpenBirthScreenPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads line up with the constructor's
        // parameter order.
        return new OpenBirthScreenPacket(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler is reached by reflection so this class still loads on a dedicated server.
     */
    public static void handle(OpenBirthScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // The parameter classes must match the target's declared types exactly, with
                // int.class for the ints rather than Integer.class. The null receiver works only
                // because the method is static, and invoke unboxes the Integer arguments.
                Class.forName("com.renratec.slimpatch.client.DialogueClientHandler")
                        .getMethod("openBirthChildScreen", int.class, String.class, String.class, String.class, String.class, int.class)
                        .invoke(null, msg.spouseEntityId, msg.villagerName, msg.childGender, msg.initialPersonality, msg.skinType, msg.initialSkinId);
            } catch (Exception e) {
                // Client-only reference, silently ignored on server
            }
        });
    }
}
