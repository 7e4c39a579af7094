/*
 * Draws a pulsing "press to talk" prompt below the crosshair while the player looks at a living
 * male or female villager within 4 blocks and the config option is on. Around the vanilla
 * crosshair layer, the Pre handler switches the attack indicator option from CROSSHAIR to OFF so
 * vanilla skips drawing it. The Post handler then draws the prompt and restores the option. A
 * static flag links the two handlers, so Post restores only a change that Pre actually made. The
 * key name is drawn larger than the rest of the sentence and centred as part of it.
 */
package com.renratec.slimpatch.client;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.client.key.ModKeyBindings;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "slimpatch", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DialogueHudOverlay {
    /**
     * This flag is true only between a Pre that turned the indicator off and the next Post. It
     * stops Post from setting CROSSHAIR for a player whose setting was already something else.
     */
    private static boolean suppressingCrosshairAttackIndicator;

    private DialogueHudOverlay() { }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiLayerEvent.Pre event) {
        if (!VanillaGuiLayers.CROSSHAIR.equals(event.getName())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Any other attack indicator setting is left untouched and no suppression happens.
        if (mc.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) {
            return;
        }
        if (!shouldShowPressToTalkPrompt(mc)) {
            return;
        }
        mc.options.attackIndicator().set(AttackIndicatorStatus.OFF);
        suppressingCrosshairAttackIndicator = true;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiLayerEvent.Post event) {
        if (!VanillaGuiLayers.CROSSHAIR.equals(event.getName())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The prompt check runs again here, but restoring depends only on the flag, so the option
        // is still put back if the target changed between Pre and Post.
        if (shouldShowPressToTalkPrompt(mc)) {
            renderPressToTalk(event.getGuiGraphics(), mc);
        }
        if (suppressingCrosshairAttackIndicator) {
            mc.options.attackIndicator().set(AttackIndicatorStatus.CROSSHAIR);
            suppressingCrosshairAttackIndicator = false;
        }
    }

    /**
     * These checks match the key handler, and 16.0 is the same 4-block reach squared, so the
     * prompt appears exactly when pressing the key would open dialogue, apart from the config
     * switch.
     */
    private static boolean shouldShowPressToTalkPrompt(Minecraft mc) {
        if (!Config.PRESS_R_TO_TALK_INDICATOR.get()) {
            return false;
        }
        LocalPlayer player = mc.player;
        if (player == null || mc.screen != null || mc.hitResult == null
                || mc.hitResult.getType() != HitResult.Type.ENTITY) {
            return false;
        }
        Entity entity = ((EntityHitResult) mc.hitResult).getEntity();
        if (!(entity instanceof MaleVillagerEntity) && !(entity instanceof FemaleVillagerEntity)) {
            return false;
        }
        return entity.isAlive() && player.distanceToSqr(entity) <= 16.0D;
    }

    private static void renderPressToTalk(GuiGraphics graphics, Minecraft mc) {
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int y = mc.getWindow().getGuiScaledHeight() / 2 + 10;
        // The sine has a 2000 ms period and is mapped from -1..1 to 0..1, so pulse swings between
        // 0.88 and 1.0. At the peak, the text level below is 235. At the trough it is (int)(235 ×
        // 0.88) = 206.
        float pulse = 0.88F + 0.12F * (float) ((Math.sin(System.currentTimeMillis() * Math.PI * 2.0D / 2000.0D) + 1.0D) * 0.5D);
        int textAlpha = Math.min(255, Math.max(0, (int) (235.0F * pulse)));
        int keyAlpha = Math.min(255, Math.max(0, (int) (255.0F * pulse)));
        // The same level is packed into all three colour channels, giving grey. For example, 235
        // becomes 0xEBEBEB.
        int textColor = (textAlpha << 16) | (textAlpha << 8) | textAlpha;
        int keyColor = (keyAlpha << 16) | (keyAlpha << 8) | keyAlpha;
        String key = ModKeyBindings.getOpenDialogueKeyMessage().getString();
        String full = Component.translatable("slimpatch.overlay.press_to_talk", key).getString();
        float keyScale = 1.15F;
        int fullW = mc.font.width(full);
        // The key is found inside the translated sentence so it can be drawn separately. If the
        // translation does not contain the key text, the whole sentence is drawn at normal size.
        int keyStart = full.indexOf(key);
        if (keyStart < 0) {
            drawOutlinedString(graphics, mc, full, cx - fullW / 2, y, textColor);
            return;
        }
        String first = full.substring(0, keyStart);
        String last = full.substring(keyStart + key.length());
        int firstW = mc.font.width(first);
        // The key's width is scaled and rounded. For example, a width of 6 becomes 6.9, which
        // rounds to 7.
        int keyW = Math.round(mc.font.width(key) * keyScale);
        int lastW = mc.font.width(last);
        // The three widths are centred together. For example, widths of 40, 7 and 30 total 77, so
        // startX is cx - 38.
        int startX = cx - (firstW + keyW + lastW) / 2;
        drawOutlinedString(graphics, mc, first, startX, y, textColor);
        // The enlarged key starts right after the first part and one pixel higher than the
        // surrounding text.
        drawScaledOutlinedString(graphics, mc, key, startX + firstW, y - 1, keyScale, keyColor);
        drawOutlinedString(graphics, mc, last, startX + firstW + keyW, y, textColor);
    }

    /**
     * Black copies are drawn one pixel left, right, up and down to form the outline. The coloured
     * text is drawn last so it ends up on top.
     */
    private static void drawOutlinedString(GuiGraphics graphics, Minecraft mc, String text, int x, int y, int color) {
        graphics.drawString(mc.font, text, x + 1, y, 0x000000);
        graphics.drawString(mc.font, text, x - 1, y, 0x000000);
        graphics.drawString(mc.font, text, x, y + 1, 0x000000);
        graphics.drawString(mc.font, text, x, y - 1, 0x000000);
        graphics.drawString(mc.font, text, x, y, color);
    }

    /**
     * Translating before scaling means the text is drawn at the origin and grows from (x, y)
     * instead of scaling the position too. Push and pop keep the transform from affecting later
     * drawing.
     */
    private static void drawScaledOutlinedString(GuiGraphics graphics, Minecraft mc, String text, int x, int y, float scale, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        drawOutlinedString(graphics, mc, text, 0, 0, color);
        graphics.pose().popPose();
    }
}
