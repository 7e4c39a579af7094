/*
 * Turns the client's birth-screen choices into a spawned child villager on the server. encode
 * writes the spouse entity id, name, gender, personality name and skin id, and decode reads them
 * back in that order, so the two must change together. The handler quietly drops any request
 * unless the sender is a server player within range of a spouse that passes the birth-ready check.
 * Otherwise it replies with a BirthConfirmResultPacket for a blank name, a failed spawn or a
 * success. On success it also upserts both child and spouse into FamilyTreeTracker and starts the
 * family cutscene.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.entity.AbstractRomanceVillagerEntity;
import com.renratec.slimpatch.entity.BirthScreenData;
import com.renratec.slimpatch.entity.FamilyCutsceneServerHandler;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerPersonality;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player confirmed the birth screen with the child's name, gender,
 * personality (by enum name) and skin. The reply is BirthConfirmResultPacket.
 */
public class ConfirmBirthPacket implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch", "confirm_birth");
    public static final Type<ConfirmBirthPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, ConfirmBirthPacket> CODEC =
            StreamCodec.of(ConfirmBirthPacket::encode, ConfirmBirthPacket::decode);

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    /**
     * Network entity id looked up with getEntity in the sender's level, so an id that resolves to
     * nothing or to another entity type ends the handler with no reply.
     */
    private final int spouseEntityId;
    private final String childName;
    private final String childGender;
    private final String personality;
    /**
     * Sent as a varint and handed to setSkinIndex as is.
     */
    private final int skinId;

    public ConfirmBirthPacket(int spouseEntityId, String childName, String childGender, String personality, int skinId) {
        this.spouseEntityId = spouseEntityId;
        this.childName = childName;
        this.childGender = childGender;
        this.personality = personality;
        this.skinId = skinId;
    }

    /**
     * Order is varint, three UTF strings, varint; decode must read in exactly this order.
     */
    private static void encode(FriendlyByteBuf buf, ConfirmBirthPacket packet) {
        buf.writeVarInt(packet.spouseEntityId);
        buf.writeUtf(packet.childName);
        buf.writeUtf(packet.childGender);
        buf.writeUtf(packet.personality);
        buf.writeVarInt(packet.skinId);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in parameter order
     * and mirror encode.
     */
    private static ConfirmBirthPacket decode(FriendlyByteBuf buf) {
        return new ConfirmBirthPacket(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The child is spawned at its mother as a toddler of the family system, linked to the player
     * and to both villager parents, and the expectancy ends. Its parent links are read before the
     * expectancy ends, because ending it clears them.
     */
    public static void handle(ConfirmBirthPacket msg, IPayloadContext ctx) {
        // Deferred to the main server thread because the body reads the level and spawns entities.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.serverLevel();
            if (!(level.getEntity(msg.spouseEntityId) instanceof AbstractRomanceVillagerEntity villager)) return;
            // Example: a player 9 blocks away gives 81.0, which is above 64.0, so the request is
            // dropped with no reply, as are the checks above and below.
            if (player.distanceToSqr(villager) > MAX_DISTANCE_SQR) return;
            if (!RequestBirthScreenPacket.isBirthReady(villager, player)) return;
            // isBlank also rejects names made only of whitespace; this is the first check that
            // answers the client.
            if (msg.childName.isBlank()) {
                ModNetworking.sendToClient(new BirthConfirmResultPacket(false, "slimpatch.message.birth_name_required", ""), player);
                return;
            }

            // A gender forced by a charm wins over the screen's choice.
            String gender = villager.getForcedBabyGender().isEmpty()
                    ? BirthScreenData.normalizeGender(msg.childGender)
                    : villager.getForcedBabyGender();
            // Only the exact string "female" gives a female entity; any other value, including an
            // empty one, gives a male.
            EntityType<?> type = "female".equals(gender) ? ModEntities.FEMALE_VILLAGER.get() : ModEntities.MALE_VILLAGER.get();
            // The pattern match covers both a null result from create and an entity of another
            // class, and both get the birth_failed reply.
            if (!(type.create(level) instanceof AbstractRomanceVillagerEntity child)) {
                ModNetworking.sendToClient(new BirthConfirmResultPacket(false, "slimpatch.message.birth_failed", ""), player);
                return;
            }

            // Yaw is copied from the spouse and pitch is reset to level.
            child.moveTo(villager.getX(), villager.getY(), villager.getZ(), villager.getYRot(), 0.0F);
            child.setCustomName(Component.literal(msg.childName));
            try {
                child.setPersonality(VillagerPersonality.valueOf(msg.personality));
            } catch (IllegalArgumentException ignored) {
                // An unknown personality name leaves the child's default personality.
            }
            child.setSkinIndex(msg.skinId);
            child.setAgeStage(VillagerAgeStage.TODDLER);
            // Stamping the current game time makes the toddler stage count from the birth tick.
            child.setAgeStageStartedAt(level.getGameTime());
            child.setBornFromFamilySystem(true);
            // The player parent comes from the expectancy record, while the sender is stored below
            // as family owner.
            child.setParentPlayerUuid(villager.getExpectingParentPlayerUuid());
            child.setParentPlayerName(villager.getExpectingParentPlayerName());
            child.setParentVillagerUuid(villager.getUUID());
            // Stores the spouse's current display name as a plain string, so a later rename does
            // not update it.
            child.setParentVillagerName(villager.getName().getString());
            child.setParentVillager2Uuid(villager.getExpectingOtherParentVillagerUuid());
            child.setParentVillager2Name(villager.getExpectingOtherParentVillagerName());
            child.setFamilyOwnerPlayerUuid(player.getUUID());
            child.setFamilyOwnerPlayerName(player.getGameProfile().getName());
            // The child enters the world before the expectancy is ended and before the tracker
            // upserts below.
            level.addFreshEntity(child);
            villager.setExpectingChild(false);

            FamilyTreeTracker.upsertVillager(level.getServer(), child);
            // The spouse is upserted after setExpectingChild(false), so its entry is taken once
            // the expectancy has ended.
            FamilyTreeTracker.upsertVillager(level.getServer(), villager);
            // The child's name goes as the translation argument of the success message.
            ModNetworking.sendToClient(new BirthConfirmResultPacket(true, "slimpatch.message.birth_success", msg.childName), player);
            // The birth is the family's scene, as the marriage is the wedding's.
            FamilyCutsceneServerHandler.start(villager, player);
        });
    }
}
