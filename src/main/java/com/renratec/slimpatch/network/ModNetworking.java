/*
 * Registers every custom payload this mod sends or receives with NeoForge, binding each payload
 * TYPE to its CODEC and its static handle method under one protocol version. register must be
 * called with the mod event bus so that onRegisterPayloads runs when NeoForge fires
 * RegisterPayloadHandlersEvent, and nothing is registered before that event. Client-bound payloads
 * go through playToClient and server-bound ones through playToServer. The method chosen, not the
 * position or the section comment, sets the direction. sendToClient is the shared helper that
 * server code uses to push a client-bound payload to one player.
 */
package com.renratec.slimpatch.network;

import com.renratec.slimpatch.compat.accessories.VillagerAccessoriesPacket;
import com.renratec.slimpatch.compat.curios.VillagerCuriosPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static members only; no instance state is kept, and all registration state lives in the
 * registrar that NeoForge passes in.
 */
public class ModNetworking {
    /**
     * Version string handed to the registrar for every payload below. Client and server must use
     * the same value for these payloads to be accepted on a connection.
     */
    public static final String PROTOCOL = "1";

    /**
     * Only adds a listener. It must run during mod construction, before the event fires, or none
     * of the payloads below get a codec or a handler.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModNetworking::onRegisterPayloads);
    }

    /**
     * Called by the mod bus when payload registration happens. Each call hands NeoForge a type id,
     * a StreamCodec to read and write the bytes, and a handler that receives the decoded payload
     * with its context. Each TYPE appears exactly once in this method.
     */
    private static void onRegisterPayloads(final RegisterPayloadHandlersEvent event) {
        // A single registrar serves all payloads, so every payload below is tied to the same
        // PROTOCOL value.
        final PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // Client-bound packets
        registrar.playToClient(
                VillagerCooldownsPacket.TYPE,
                VillagerCooldownsPacket.CODEC,
                (payload, context) -> VillagerCooldownsPacket.handle(payload, context)
        );
        // Each lambda only forwards to the packet's static handle. The packet class decides which
        // thread does the work, for example by calling enqueueWork as the ledger and armor packets
        // in this package do.
        registrar.playToClient(
                DialogueResultPacket.TYPE,
                DialogueResultPacket.CODEC,
                (payload, context) -> DialogueResultPacket.handle(payload, context)
        );
        registrar.playToClient(
                SpouseCookingLinePacket.TYPE,
                SpouseCookingLinePacket.CODEC,
                (payload, context) -> SpouseCookingLinePacket.handle(payload, context)
        );
        registrar.playToClient(
                StartWeddingCutscenePacket.TYPE,
                StartWeddingCutscenePacket.CODEC,
                (payload, context) -> StartWeddingCutscenePacket.handle(payload, context)
        );
        registrar.playToClient(
                OpenMarriageProposalScreenPacket.TYPE,
                OpenMarriageProposalScreenPacket.CODEC,
                (payload, context) -> OpenMarriageProposalScreenPacket.handle(payload, context)
        );
        registrar.playToClient(
                OpenDivorceConfirmationScreenPacket.TYPE,
                OpenDivorceConfirmationScreenPacket.CODEC,
                (payload, context) -> OpenDivorceConfirmationScreenPacket.handle(payload, context)
        );
        registrar.playToClient(
                StartFamilyCutscenePacket.TYPE,
                StartFamilyCutscenePacket.CODEC,
                (payload, context) -> StartFamilyCutscenePacket.handle(payload, context)
        );
        registrar.playToClient(
                FamilyDialogueLinePacket.TYPE,
                FamilyDialogueLinePacket.CODEC,
                (payload, context) -> FamilyDialogueLinePacket.handle(payload, context)
        );
        registrar.playToClient(
                FamilyBirthReadyPacket.TYPE,
                FamilyBirthReadyPacket.CODEC,
                (payload, context) -> FamilyBirthReadyPacket.handle(payload, context)
        );
        registrar.playToClient(
                OpenBirthScreenPacket.TYPE,
                OpenBirthScreenPacket.CODEC,
                (payload, context) -> OpenBirthScreenPacket.handle(payload, context)
        );
        registrar.playToClient(
                BirthConfirmResultPacket.TYPE,
                BirthConfirmResultPacket.CODEC,
                (payload, context) -> BirthConfirmResultPacket.handle(payload, context)
        );
        registrar.playToClient(
                FamilyTreeDataPacket.TYPE,
                FamilyTreeDataPacket.CODEC,
                (payload, context) -> FamilyTreeDataPacket.handle(payload, context)
        );
        registrar.playToClient(
                OpenGraveScreenPacket.TYPE,
                OpenGraveScreenPacket.CODEC,
                (payload, context) -> OpenGraveScreenPacket.handle(payload, context)
        );
        // This packet's handler reaches client classes only through reflection, so registering it
        // here does not need client-only imports in this class.
        registrar.playToClient(
                VillagerLedgerDataPacket.TYPE,
                VillagerLedgerDataPacket.CODEC,
                (payload, context) -> VillagerLedgerDataPacket.handle(payload, context)
        );
        registrar.playToClient(
                VillagerLedgerDeferredDebugPacket.TYPE,
                VillagerLedgerDeferredDebugPacket.CODEC,
                (payload, context) -> VillagerLedgerDeferredDebugPacket.handle(payload, context)
        );
        // Client-bound. The server sends it, and the client's notice screen decides through its
        // shouldShow check whether anything appears.
        registrar.playToClient(
                OpenVillagerLedgerTeleportNoticePacket.TYPE,
                OpenVillagerLedgerTeleportNoticePacket.CODEC,
                (payload, context) -> OpenVillagerLedgerTeleportNoticePacket.handle(payload, context)
        );

        // Marriage / household packets
        registrar.playToServer(
                ConfirmMarriageProposalPacket.TYPE,
                ConfirmMarriageProposalPacket.CODEC,
                (payload, context) -> ConfirmMarriageProposalPacket.handle(payload, context)
        );
        registrar.playToServer(
                ConfirmDivorcePacket.TYPE,
                ConfirmDivorcePacket.CODEC,
                (payload, context) -> ConfirmDivorcePacket.handle(payload, context)
        );

        // Server-bound packets
        registrar.playToServer(
                RelationshipPacket.TYPE,
                RelationshipPacket.CODEC,
                (payload, context) -> RelationshipPacket.handle(payload, context)
        );
        registrar.playToServer(
                GiftPacket.TYPE,
                GiftPacket.CODEC,
                (payload, context) -> GiftPacket.handle(payload, context)
        );
        registrar.playToServer(
                QuestPacket.TYPE,
                QuestPacket.CODEC,
                (payload, context) -> QuestPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerNamePacket.TYPE,
                VillagerNamePacket.CODEC,
                (payload, context) -> VillagerNamePacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerEditDataPacket.TYPE,
                VillagerEditDataPacket.CODEC,
                (payload, context) -> VillagerEditDataPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerCustomSkinUploadPacket.TYPE,
                VillagerCustomSkinUploadPacket.CODEC,
                (payload, context) -> VillagerCustomSkinUploadPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerCommandPacket.TYPE,
                VillagerCommandPacket.CODEC,
                (payload, context) -> VillagerCommandPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerEquipmentPacket.TYPE,
                VillagerEquipmentPacket.CODEC,
                (payload, context) -> VillagerEquipmentPacket.handle(payload, context)
        );
        // Payloads from the accessories and curios compat packages are registered unconditionally
        // alongside the core ones; nothing in this method depends on which other mods are loaded.
        registrar.playToServer(
                VillagerAccessoriesPacket.TYPE,
                VillagerAccessoriesPacket.CODEC,
                (payload, context) -> VillagerAccessoriesPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerCuriosPacket.TYPE,
                VillagerCuriosPacket.CODEC,
                (payload, context) -> VillagerCuriosPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerCombatModePacket.TYPE,
                VillagerCombatModePacket.CODEC,
                (payload, context) -> VillagerCombatModePacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerFollowModePacket.TYPE,
                VillagerFollowModePacket.CODEC,
                (payload, context) -> VillagerFollowModePacket.handle(payload, context)
        );
        // The payload carries only an entity id and a flag, so its handler re-checks the open
        // menu, distance and permission on the server before acting.
        registrar.playToServer(
                VillagerArmorVisibilityPacket.TYPE,
                VillagerArmorVisibilityPacket.CODEC,
                (payload, context) -> VillagerArmorVisibilityPacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerMutePacket.TYPE,
                VillagerMutePacket.CODEC,
                (payload, context) -> VillagerMutePacket.handle(payload, context)
        );
        registrar.playToServer(
                DialogueStatePacket.TYPE,
                DialogueStatePacket.CODEC,
                (payload, context) -> DialogueStatePacket.handle(payload, context)
        );
        registrar.playToServer(
                StartFamilyPacket.TYPE,
                StartFamilyPacket.CODEC,
                (payload, context) -> StartFamilyPacket.handle(payload, context)
        );
        registrar.playToServer(
                FamilyStatusPacket.TYPE,
                FamilyStatusPacket.CODEC,
                (payload, context) -> FamilyStatusPacket.handle(payload, context)
        );
        registrar.playToServer(
                RequestBirthScreenPacket.TYPE,
                RequestBirthScreenPacket.CODEC,
                (payload, context) -> RequestBirthScreenPacket.handle(payload, context)
        );
        registrar.playToServer(
                ConfirmBirthPacket.TYPE,
                ConfirmBirthPacket.CODEC,
                (payload, context) -> ConfirmBirthPacket.handle(payload, context)
        );
        registrar.playToServer(
                RequestFamilyTreePacket.TYPE,
                RequestFamilyTreePacket.CODEC,
                (payload, context) -> RequestFamilyTreePacket.handle(payload, context)
        );
        registrar.playToServer(
                CloseFamilyTreePacket.TYPE,
                CloseFamilyTreePacket.CODEC,
                (payload, context) -> CloseFamilyTreePacket.handle(payload, context)
        );
        registrar.playToServer(
                VillagerLedgerActionPacket.TYPE,
                VillagerLedgerActionPacket.CODEC,
                (payload, context) -> VillagerLedgerActionPacket.handle(payload, context)
        );

        // Quest packets
        registrar.playToClient(
                QuestSyncPacket.TYPE,
                QuestSyncPacket.CODEC,
                (payload, context) -> QuestSyncPacket.handle(payload, context)
        );

        // Villager packets
        registrar.playToClient(
                SkinThemeSyncPacket.TYPE,
                SkinThemeSyncPacket.CODEC,
                (payload, context) -> SkinThemeSyncPacket.handle(payload, context)
        );
        // Client-bound registrations resume here after the server-bound block. Putting a new
        // payload in the wrong method would send its handler to the wrong side.
        registrar.playToClient(
                RelationshipSyncPacket.TYPE,
                RelationshipSyncPacket.CODEC,
                (payload, context) -> RelationshipSyncPacket.handle(payload, context)
        );
        registrar.playToClient(
                VillagerCustomSkinSyncPacket.TYPE,
                VillagerCustomSkinSyncPacket.CODEC,
                (payload, context) -> VillagerCustomSkinSyncPacket.handle(payload, context)
        );
        registrar.playToClient(
                MultiplayerSkinSettingsSyncPacket.TYPE,
                MultiplayerSkinSettingsSyncPacket.CODEC,
                (payload, context) -> MultiplayerSkinSettingsSyncPacket.handle(payload, context)
        );
    }

    /**
     * Thin wrapper over PacketDistributor.sendToPlayer. It needs a ServerPlayer, so it is for
     * server code, and the payload should be one registered through playToClient above.
     */
    public static void sendToClient(CustomPacketPayload payload, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
