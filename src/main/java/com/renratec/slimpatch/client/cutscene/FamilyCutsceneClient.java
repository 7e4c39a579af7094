package com.renratec.slimpatch.client.cutscene;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;

/**
 * The client side of the family cutscene, started by StartFamilyCutscenePacket: the player's view
 * turns to face the villager, while the server holds the villager facing the player.
 */
public final class FamilyCutsceneClient {
    private FamilyCutsceneClient() {
    }

    public static void start(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // mc.level and mc.player are used without a check, so this runs only while the client is
        // in a world.
        Entity villager = mc.level.getEntity(entityId);
        // The villager may be out of the client's sight, with nothing to turn to.
        if (villager != null) {
            // The player's eyes are aimed at the villager's eye height, not at its feet.
            mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, villager.getEyePosition());
        }
    }
}
