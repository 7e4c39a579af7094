package com.renratec.slimpatch.client;

import com.renratec.slimpatch.client.gui.BirthChildScreen;
import com.renratec.slimpatch.client.gui.DivorceConfirmationScreen;
import com.renratec.slimpatch.client.gui.MarriageProposalScreen;
import com.renratec.slimpatch.client.gui.VillagerDialogueScreen;
import com.renratec.slimpatch.client.gui.familytree.FamilyTreeScreen;
import com.renratec.slimpatch.client.gui.ledger.VillagerLedgerScreen;
import com.renratec.slimpatch.client.gui.ledger.VillagerLedgerTeleportNoticeScreen;
import com.renratec.slimpatch.client.key.ModKeyBindings;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.familytree.FamilyTreeEdgePayload;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;
import com.renratec.slimpatch.ledger.VillagerLedgerEntryPayload;
import com.renratec.slimpatch.network.DialogueStatePacket;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.OpenVillagerLedgerTeleportNoticePacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slimpatch", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DialogueClientHandler {
    /**
     * Squared distance, which compares with m_20280_ without a square root; 16.0 means 4 blocks.
     */
    private static final double MAX_DIALOGUE_DISTANCE_SQR = 16.0D;

    private DialogueClientHandler() {
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // The binding may not be registered yet, so null is checked before asking whether it was
        // pressed.
        if (ModKeyBindings.OPEN_DIALOGUE == null || !ModKeyBindings.OPEN_DIALOGUE.m_90859_()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Key presses while any screen is open must not start dialogue.
        if (mc.f_91080_ != null) {
            return;
        }

        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91077_ == null || mc.f_91077_.m_6662_() != HitResult.Type.ENTITY) {
            return;
        }

        Entity target = ((EntityHitResult) mc.f_91077_).m_82443_();
        if (!(target instanceof Villager villager)) {
            return;
        }
        // Only the mod's own villager types support dialogue; vanilla villagers are ignored.
        if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
            return;
        }
        if (!villager.m_6084_()) {
            return;
        }
        if (player.m_20280_(villager) > MAX_DIALOGUE_DISTANCE_SQR) {
            return;
        }

        // The server is told dialogue has started before the screen opens, with true marking it as
        // open.
        ModNetworking.sendToServer(new DialogueStatePacket(villager.m_19879_(), true));
        mc.m_91152_(new VillagerDialogueScreen(villager));
    }

    /**
     * Results are only shown if the dialogue screen is still open; when it has been closed they
     * are dropped.
     */
    public static void handleDialogueResult(int entityId, String option, boolean success, String line) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showDialogueResult(entityId, option, success, line);
        }
    }

    public static void handleFamilyDialogueLine(int entityId, String lineKey) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showFamilyLine(entityId, lineKey);
        }
    }

    public static void showBirthReadyPrompt(int entityId, String lineKey) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showBirthReadyPrompt(entityId, lineKey);
        }
    }

    public static void openBirthChildScreen(int spouseEntityId, String villagerName,
                                             String childGender, String initialPersonality,
                                             String skinType, int initialSkinId) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new com.renratec.slimpatch.client.gui.BirthChildScreen(
                spouseEntityId, villagerName, childGender, initialPersonality, skinType, initialSkinId));
    }

    public static void handleBirthConfirmResult(boolean success, String translationKey, String translationArgument) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof com.renratec.slimpatch.client.gui.BirthChildScreen birthScreen) {
            birthScreen.handleConfirmResult(success, translationKey, translationArgument);
        } else if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(translationArgument != null && !translationArgument.isEmpty()
                    ? Component.m_237110_(translationKey, translationArgument)
                    : Component.m_237115_(translationKey), true);
        }
    }

    public static void openFamilyTreeScreen(java.util.UUID rootVillagerUuid,
                                             List<FamilyTreeNodePayload> nodes,
                                             List<FamilyTreeEdgePayload> edges,
                                             boolean truncated) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new FamilyTreeScreen(rootVillagerUuid, nodes, edges, truncated));
    }

    public static void openVillagerLedgerScreen(List<VillagerLedgerEntryPayload> companions,
                                                 List<VillagerLedgerEntryPayload> family,
                                                 List<VillagerLedgerEntryPayload> hidden,
                                                 boolean openScreen) {
        Minecraft mc = Minecraft.m_91087_();
        // An open ledger screen is refreshed in place, so refresh packets never stack new screens.
        if (mc.f_91080_ instanceof VillagerLedgerScreen ledgerScreen) {
            ledgerScreen.handleDataRefresh(companions, family, hidden);
            return;
        }

        // Data that arrives without the open flag is only used for a refresh and never opens the
        // ledger.
        if (!openScreen) {
            return;
        }

        mc.m_91152_(new VillagerLedgerScreen(companions, family, hidden));
    }

    public static void openVillagerLedgerTeleportNoticeScreen(OpenVillagerLedgerTeleportNoticePacket.NoticeAction action,
                                                               boolean risky) {
        Minecraft mc = Minecraft.m_91087_();
        // The session is refreshed with the current level before shouldShow decides, so its
        // per-session state follows the current world.
        VillagerLedgerTeleportNoticeScreen.refreshSession(mc.f_91073_);
        if (!VillagerLedgerTeleportNoticeScreen.shouldShow(action, risky)) {
            return;
        }
        // The current screen is passed in so the notice can return to it.
        mc.m_91152_(new VillagerLedgerTeleportNoticeScreen(mc.f_91080_));
    }

    public static void openMarriageProposalScreen(int entityId, String villagerName) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new com.renratec.slimpatch.client.gui.MarriageProposalScreen(entityId, villagerName));
    }

    public static void openDivorceConfirmationScreen(int entityId, String villagerName) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new com.renratec.slimpatch.client.gui.DivorceConfirmationScreen(entityId, villagerName));
    }

    public static void showMarriageSuccessFallback(String villagerName) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237110_("slimpatch.message.marriage_success", villagerName), true);
        }
    }
}
