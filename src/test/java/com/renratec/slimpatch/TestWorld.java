package com.renratec.slimpatch;

import java.util.List;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.ZombieVillager;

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
        // The .5 offsets centre the player on block 0,64,0.
        host.player.moveTo(0.5D, 64.0D, 0.5D);
        return host;
    }

    /** Spawns as a spawn egg would, so no natural family comes along. */
    static <T extends Mob> T spawn(GameHost host, EntityType<T> type, double x, double z) {
        ServerLevel level = host.server.overworld();
        T mob = type.create(level);
        mob.moveTo(x, 64.0D, z, 0.0F, 0.0F);
        // Setup runs before addFreshEntity, so the mob joins the level already set up; no spawn
        // group data is passed.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The player right-clicks the entity with a fresh stack of the item in the main hand. */
    static void use(GameHost host, Entity target, Item item) {
        // A new stack each call, so an item the last click used up does not leave the hand empty.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks the block's top face with the stack in the main hand. */
    static void use(GameHost host, BlockPos pos, ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit point is the block's centre, with the up face clicked from outside the block.
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Under weakness, a golden apple starts the zombie villager's cure, which is over within 6000 ticks. */
    static void cure(GameHost host, ZombieVillager zombie) {
        zombie.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1800));
        use(host, zombie, Items.GOLDEN_APPLE);
        // The cure takes 3600 to 6000 ticks, so running the maximum ends it whatever the roll.
        host.tick(6000);
    }

    /** Restarts the server on the world's save; returns the entity as it came back. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T restart(GameHost host, T entity) {
        host.startServer();
        host.tick(1);
        // Ids are new after a load, so the lookup is by UUID; it gives null if the entity did not
        // come back.
        return (T) host.server.overworld().getEntity(entity.getUUID());
    }

    static Component lastMessage(GameHost host) {
        // Throws when the player has received no message yet.
        return host.player.receivedMessages.get(host.player.receivedMessages.size() - 1);
    }

    /** The text the screen draws in one frame. */
    static List<String> drawn(Screen screen) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawnText;
    }
}
