package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.network.StartFamilyCutscenePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server side of the family cutscene, held like the wedding one: the villager stands still
 * and faces the player while the client plays the scene.
 */
public final class FamilyCutsceneServerHandler {
    /** Ten seconds. */
    private static final long DURATION_TICKS = 200L;
    /**
     * Keyed by villager UUID, so starting again on the same villager replaces its hold.
     */
    private static final Map<UUID, WeddingCutsceneServerHandler.Hold> ACTIVE = new HashMap<>();

    private FamilyCutsceneServerHandler() {
    }

    /** Does nothing when the family cutscene is switched off in the config. */
    public static void start(Villager villager, ServerPlayer player) {
        if (!Config.ENABLE_FAMILY_CUTSCENE.get()) {
            return;
        }
        // Example: a cutscene started at game time 1000 holds the villager until 1200.
        ACTIVE.put(villager.getUUID(), new WeddingCutsceneServerHandler.Hold(player.getUUID(), villager.level().getGameTime() + DURATION_TICKS));
        PacketDistributor.sendToPlayer(player, new StartFamilyCutscenePacket(villager.getId()));
    }

    /** True while a family cutscene controls this villager. */
    public static boolean tick(Villager villager) {
        // Shares the hold logic of the wedding cutscene but uses its own map.
        return WeddingCutsceneServerHandler.hold(ACTIVE, villager);
    }
}
