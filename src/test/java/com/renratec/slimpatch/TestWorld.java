package com.renratec.slimpatch;

import java.util.List;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Boots the mod in the stand-in host once and gives each test a fresh world with the player at the
 * origin.
 */
final class TestWorld {
    private TestWorld() {
    }

    static GameHost fresh() {
        GameHost host = GameHost.boot();
        host.newWorld();
        host.player.moveTo(0.5D, 64.0D, 0.5D);
        return host;
    }

    /** Spawns as a spawn egg would, so no natural family comes along. */
    static <T extends Mob> T spawn(GameHost host, EntityType<T> type, double x, double z) {
        ServerLevel level = host.server.overworld();
        T mob = type.create(level);
        mob.moveTo(x, 64.0D, z, 0.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The player right-clicks the entity with a fresh stack of the item in the main hand. */
    static void use(GameHost host, Entity target, Item item) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    static Component lastMessage(GameHost host) {
        return host.player.receivedMessages.get(host.player.receivedMessages.size() - 1);
    }

    /** The text the screen draws in one frame. */
    static List<String> drawn(Screen screen) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawnText;
    }
}
