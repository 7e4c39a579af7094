package com.renratec.slimpatch.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * The server side of the wedding cutscene: for its length the villager stands still and faces
 * the player it married, ahead of dialogue and commands.
 */
public final class WeddingCutsceneServerHandler {
    /** Ten seconds. */
    private static final long DURATION_TICKS = 200L;
    /**
     * Keyed by villager UUID, so a second start for the same villager replaces its hold and
     * restarts the timer.
     */
    private static final Map<UUID, Hold> ACTIVE = new HashMap<>();

    private WeddingCutsceneServerHandler() {
    }

    public static void start(Villager villager, ServerPlayer player) {
        // The end is fixed in game time; for example, a start at 1000 holds until 1200.
        ACTIVE.put(villager.getUUID(), new Hold(player.getUUID(), villager.level().getGameTime() + DURATION_TICKS));
    }

    /** True while a wedding cutscene controls this villager. */
    public static boolean tick(Villager villager) {
        return hold(ACTIVE, villager);
    }

    /** Shared with the family cutscene. An expired hold is dropped on its first late tick. */
    static boolean hold(Map<UUID, Hold> active, Villager villager) {
        Hold hold = active.get(villager.getUUID());
        if (hold == null) {
            return false;
        }
        // The check is >=, so a hold started at T is active for T through T+199, exactly
        // DURATION_TICKS ticks.
        if (villager.level().getGameTime() >= hold.endTick()) {
            active.remove(villager.getUUID());
            return false;
        }
        villager.getNavigation().stop();
        Player player = villager.level().getPlayerByUUID(hold.playerUuid());
        // A player outside this level is not found, and the villager still stands still without
        // turning.
        if (player != null) {
            villager.getLookControl().setLookAt(player, 30.0F, 30.0F);
        }
        return true;
    }

    record Hold(UUID playerUuid, long endTick) {
    }
}
