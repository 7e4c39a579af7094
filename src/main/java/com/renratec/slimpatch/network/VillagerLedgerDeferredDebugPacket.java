/*
 * Carries a villager's entity id, UUID, server-side level name and server position to the client,
 * where the handler looks the entity up in the client level and logs what the client sees for it.
 * The codec writes and reads the six fields in one fixed order, so encode and decode must change
 * together. The handler defers its work through the context's enqueueWork and reaches the client
 * Minecraft instance by reflection. Every path ends in one info log line: missing level, missing
 * entity, success or a caught exception.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VillagerLedgerDeferredDebugPacket implements CustomPacketPayload {
    private static final Logger LOGGER = LoggerFactory.getLogger(VillagerLedgerDeferredDebugPacket.class);

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("slimpatch",
            "villager_ledger_deferred_debug");
    public static final Type<VillagerLedgerDeferredDebugPacket> TYPE =
            new Type<>(ID);
    /**
     * Encode and decode are paired here, and decode passes its reads straight into the
     * constructor, so the constructor's parameter order must match the write order in encode.
     */
    public static final StreamCodec<FriendlyByteBuf, VillagerLedgerDeferredDebugPacket> CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            VillagerLedgerDeferredDebugPacket::decode
    );

    private final int entityId;
    private final UUID villagerUuid;
    private final String serverLevel;
    private final double serverX;
    private final double serverY;
    private final double serverZ;

    public VillagerLedgerDeferredDebugPacket(int entityId, UUID villagerUuid, String serverLevel,
                                             double serverX, double serverY, double serverZ) {
        this.entityId = entityId;
        this.villagerUuid = villagerUuid;
        this.serverLevel = serverLevel;
        this.serverX = serverX;
        this.serverY = serverY;
        this.serverZ = serverZ;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The entity id is written as a VarInt, so small non-negative ids take few bytes while
     * negative ones take five; the level name goes as a UTF string and the position as three full
     * doubles.
     */
    private static void encode(FriendlyByteBuf buf, VillagerLedgerDeferredDebugPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUUID(packet.villagerUuid);
        buf.writeUtf(packet.serverLevel);
        buf.writeDouble(packet.serverX);
        buf.writeDouble(packet.serverY);
        buf.writeDouble(packet.serverZ);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads below happen in exactly the
     * order encode wrote the fields.
     */
    private static VillagerLedgerDeferredDebugPacket decode(FriendlyByteBuf buf) {
        return new VillagerLedgerDeferredDebugPacket(
                buf.readVarInt(),
                buf.readUUID(),
                buf.readUtf(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    public static void handle(VillagerLedgerDeferredDebugPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // Minecraft is found by class name and reflection, so this class holds no
                // compile-time reference to it; getInstance is static, which is why invoke gets a
                // null receiver.
                Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
                Object level = minecraft.getClass().getField("level").get(minecraft);
                // A null level means the client is not in a world; the server-side values are
                // still logged so both sides can be compared.
                if (level == null) {
                    LOGGER.info("Villager Ledger deferred debug client: entityId={}, uuid={}, found=false, reason=no client level, serverLevel={}, serverPos={},{},{}",
                            msg.entityId, msg.villagerUuid, msg.serverLevel, msg.serverX, msg.serverY, msg.serverZ);
                    return;
                }

                Object entityObject = level.getClass().getMethod("getEntity", int.class).invoke(level, msg.entityId);
                // getEntity returns null for an id the client level does not know, which fails the
                // pattern match and takes this not-found branch.
                if (!(entityObject instanceof Entity entity)) {
                    LOGGER.info("Villager Ledger deferred debug client: entityId={}, uuid={}, found=false, serverLevel={}, serverPos={},{},{}",
                            msg.entityId, msg.villagerUuid, msg.serverLevel, msg.serverX, msg.serverY, msg.serverZ);
                    return;
                }

                // Stays "unavailable" if any reflective step below throws, since that exception is
                // swallowed; a renderer lookup that returns null is recorded as "null" instead.
                String rendererClass = "unavailable";
                try {
                    Object dispatcher = minecraft.getClass().getMethod("getEntityRenderDispatcher").invoke(minecraft);
                    Object renderer = dispatcher.getClass().getMethod("getRenderer", Entity.class).invoke(dispatcher, entity);
                    rendererClass = renderer == null ? "null" : renderer.getClass().getName();
                } catch (Exception ignored) {
                }

                // Only the two custom villager classes add gender, skin, age and size data; any
                // other entity keeps this placeholder.
                String visualData = "not_custom_villager";
                if (entity instanceof MaleVillagerEntity male) {
                    visualData = "gender=male,skinIndex=" + male.getSkinIndex()
                            + ",customSkinPath=" + sanitize(male.getCustomSkinPath())
                            + ",savedSkinInput=" + sanitize(male.getSavedSkinInput())
                            + ",age=" + male.getAgeStage().name()
                            + ",width=" + male.getVisualWidth()
                            + ",height=" + male.getVisualHeight();
                } else if (entity instanceof FemaleVillagerEntity female) {
                    visualData = "gender=female,skinIndex=" + female.getSkinIndex()
                            + ",customSkinPath=" + sanitize(female.getCustomSkinPath())
                            + ",savedSkinInput=" + sanitize(female.getSavedSkinInput())
                            + ",age=" + female.getAgeStage().name()
                            + ",width=" + female.getVisualWidth()
                            + ",height=" + female.getVisualHeight();
                }

                String commandData = entity instanceof CommandableVillager commandable
                        ? "commandState=" + commandable.getCommandState().name()
                        : "commandState=unavailable";

                LOGGER.info("Villager Ledger deferred debug client: entityId={}, uuid={}, found=true, class={}, type={}, pos={},{},{}, invisible={}, removed={}, bb={}, customName={}, renderer={}, {}, {}",
                        entity.getId(),
                        entity.getUUID(),
                        entity.getClass().getName(),
                        entity.getType(),
                        entity.getX(),
                        entity.getY(),
                        entity.getZ(),
                        entity.isInvisible(),
                        entity.isRemoved(),
                        entity.getBoundingBox(),
                        entity.getCustomName() == null ? "null" : entity.getCustomName().getString(),
                        rendererClass,
                        visualData,
                        commandData
                );
            } catch (Exception e) {
                // Reflection failures and other exceptions from the lookup are logged here with
                // the packet's ids instead of propagating out of the queued task.
                LOGGER.info("Villager Ledger deferred debug client failed: entityId={}, uuid={}, error={}",
                        msg.entityId, msg.villagerUuid, e.toString());
            }
        });
    }

    /**
     * Maps null to an empty string so a missing skin path or saved input logs as blank rather than
     * the word null; an empty value stays empty.
     */
    private static String sanitize(String value) {
        return value == null || value.isEmpty() ? "" : value;
    }
}
