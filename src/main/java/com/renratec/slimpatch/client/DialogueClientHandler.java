/*
 * Listens for the dialogue key on the client. When no screen is open and the crosshair rests on a
 * living male or female villager within reach, it tells the server that dialogue has started and
 * then opens the dialogue screen. The other static methods take values that have already been
 * decoded. Some of them always replace the current screen. The rest forward the values only when
 * the matching screen is open, and otherwise drop them or fall back to a short action-bar message.
 * The only shared state is Minecraft's current screen.
 */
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slimpatch", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DialogueClientHandler {
    /**
     * Squared distance, which compares with distanceToSqr without a square root; 16.0 means 4 blocks.
     */
    private static final double MAX_DIALOGUE_DISTANCE_SQR = 16.0D;

    private DialogueClientHandler() {
    }

    /**
     * Runs on every key event. consumeClick uses up one queued press of the dialogue binding
     * before any other check, so a press that arrives while a screen is open is dropped rather
     * than held for later.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // The null check stops key events that fire before the binding is assigned from throwing.
        if (ModKeyBindings.OPEN_DIALOGUE == null || !ModKeyBindings.OPEN_DIALOGUE.consumeClick()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }

        LocalPlayer player = mc.player;
        // Checking the hit type is what makes the cast to EntityHitResult below valid.
        if (player == null || mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.ENTITY) {
            return;
        }

        Entity target = ((EntityHitResult) mc.hitResult).getEntity();
        if (!(target instanceof Villager villager)) {
            return;
        }
        // Only the mod's two villager subclasses start dialogue, so plain villagers fall through
        // here.
        if (!(villager instanceof MaleVillagerEntity) && !(villager instanceof FemaleVillagerEntity)) {
            return;
        }
        if (!villager.isAlive()) {
            return;
        }
        // At 3 blocks away the squared distance is 9, which is within 16 and passes. At 5 blocks
        // it is 25, so the method returns.
        if (player.distanceToSqr(villager) > MAX_DIALOGUE_DISTANCE_SQR) {
            return;
        }

        // The server gets the dialogue-state packet for this entity id before the screen opens,
        // and only after every check above has passed.
        PacketDistributor.sendToServer(new DialogueStatePacket(villager.getId(), true));
        mc.setScreen(new VillagerDialogueScreen(villager));
    }

    /**
     * Results reach the dialogue screen only if it is still open. If the player has closed it or
     * switched screens, the result is dropped without notice. The entity id is passed through to
     * the screen.
     */
    public static void handleDialogueResult(int entityId, String option, boolean success, String line) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showDialogueResult(entityId, option, success, line);
        }
    }

    /**
     * Follows the same pattern: the family line is forwarded only to an open dialogue screen.
     */
    public static void handleFamilyDialogueLine(int entityId, String lineKey) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showFamilyLine(entityId, lineKey);
        }
    }

    /**
     * Follows the same pattern: the birth prompt is shown only if the dialogue screen is open.
     */
    public static void showBirthReadyPrompt(int entityId, String lineKey) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof VillagerDialogueScreen dialogueScreen) {
            dialogueScreen.showBirthReadyPrompt(entityId, lineKey);
        }
    }

    /**
     * Always replaces the current screen, even if the dialogue screen is not open.
     */
    public static void openBirthChildScreen(int spouseEntityId, String villagerName,
                                             String childGender, String initialPersonality,
                                             String skinType, int initialSkinId) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new BirthChildScreen(
                spouseEntityId, villagerName, childGender, initialPersonality, skinType, initialSkinId));
    }

    /**
     * If the birth screen has been closed, the result is shown as an action-bar message instead.
     * The argument is passed to the translation only when it is non-null and non-empty, so a null
     * argument gives Component.translatable(translationKey) with no arguments.
     */
    public static void handleBirthConfirmResult(boolean success, String translationKey, String translationArgument) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof BirthChildScreen birthScreen) {
            birthScreen.handleConfirmResult(success, translationKey, translationArgument);
        } else if (mc.player != null) {
            mc.player.displayClientMessage(translationArgument != null && !translationArgument.isEmpty()
                    ? Component.translatable(translationKey, translationArgument)
                    : Component.translatable(translationKey), true);
        }
    }

    /**
     * Always replaces the current screen with a tree built from the given nodes and edges.
     */
    public static void openFamilyTreeScreen(UUID rootVillagerUuid,
                                             List<FamilyTreeNodePayload> nodes,
                                             List<FamilyTreeEdgePayload> edges,
                                             boolean truncated) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new FamilyTreeScreen(rootVillagerUuid, nodes, edges, truncated));
    }

    /**
     * If the ledger is already open, its data is refreshed in place whatever the value of
     * openScreen. Otherwise a new ledger opens only when openScreen is true. For example, a
     * refresh with openScreen false while another screen is open does nothing.
     */
    public static void openVillagerLedgerScreen(List<VillagerLedgerEntryPayload> companions,
                                                 List<VillagerLedgerEntryPayload> family,
                                                 List<VillagerLedgerEntryPayload> hidden,
                                                 boolean openScreen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof VillagerLedgerScreen ledgerScreen) {
            ledgerScreen.handleDataRefresh(companions, family, hidden);
            return;
        }

        if (!openScreen) {
            return;
        }

        mc.setScreen(new VillagerLedgerScreen(companions, family, hidden));
    }

    public static void openVillagerLedgerTeleportNoticeScreen(OpenVillagerLedgerTeleportNoticePacket.NoticeAction action,
                                                               boolean risky) {
        Minecraft mc = Minecraft.getInstance();
        // The session is refreshed against the current level before shouldShow is consulted, so
        // the decision uses up-to-date session state.
        VillagerLedgerTeleportNoticeScreen.refreshSession(mc.level);
        if (!VillagerLedgerTeleportNoticeScreen.shouldShow(action, risky)) {
            return;
        }
        // The notice receives the screen that was open, which may be null, so that screen is
        // handed to the notice.
        mc.setScreen(new VillagerLedgerTeleportNoticeScreen(mc.screen));
    }

    /**
     * Always replaces the current screen.
     */
    public static void openMarriageProposalScreen(int entityId, String villagerName) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new MarriageProposalScreen(entityId, villagerName));
    }

    /**
     * Always replaces the current screen.
     */
    public static void openDivorceConfirmationScreen(int entityId, String villagerName) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new DivorceConfirmationScreen(entityId, villagerName));
    }

    /**
     * Shows a translated success message on the action bar. Nothing is shown if there is no
     * player.
     */
    public static void showMarriageSuccessFallback(String villagerName) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("slimpatch.message.marriage_success", villagerName), true);
        }
    }
}
