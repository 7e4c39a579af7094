/*
 * Resolves the historical UUID of a villager. A UUID stored in the villager's persistent data
 * wins; otherwise its live UUID is looked up in the grave records by restored living UUID and
 * swapped for that record's historical UUID. With no matching record, or no server to read records
 * from, the given UUID comes back unchanged.
 */
package com.renratec.slimpatch.graves;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.Villager;

public final class GraveIdentityResolver {
    private GraveIdentityResolver() {
    }

    public static UUID resolveHistoricalUuid(Villager villager) {
        if (villager == null) {
            return null;
        }

        if (villager.getPersistentData().hasUUID("SlimPatchHistoricalEntityUuid")) {
            return villager.getPersistentData().getUUID("SlimPatchHistoricalEntityUuid");
        }

        return resolveHistoricalUuid(villager.getServer(), villager.getUUID());
    }

    public static UUID resolveHistoricalUuid(MinecraftServer server, UUID liveOrHistoricalUuid) {
        if (liveOrHistoricalUuid == null) {
            return null;
        }
        if (server == null) {
            return liveOrHistoricalUuid;
        }

        // Example: a villager restored with live UUID B, whose record lists historical UUID A,
        // resolves to A; an unrelated UUID C resolves to C.
        VillagerDeathRecord record = GraveSavedData.get(server).getRecordByRestoredLivingUuid(liveOrHistoricalUuid);
        return record != null && record.getHistoricalEntityUuid() != null ? record.getHistoricalEntityUuid() : liveOrHistoricalUuid;
    }
}
