package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.familytree.FamilyTreeVillagerSnapshot;
import com.renratec.slimpatch.graves.GraveIdentityResolver;
import com.renratec.slimpatch.item.ModItems;

import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The marriage rules and the wedding ring item. A proposal needs an adult villager with no
 * spouse who is dating the proposing player.
 */
public final class WeddingRingHandler {
    private WeddingRingHandler() {
    }

    /** Returns the translation key of the first rule broken, or null when the marriage may go ahead. */
    @Nullable
    public static String getMarriageFailureMessage(AbstractRomanceVillagerEntity villager, FamilyVillager family, ServerPlayer player) {
        // The checks run in this order, so when several rules fail, the earliest one picks the
        // message.
        if (family.getAgeStage() != VillagerAgeStage.ADULT) {
            return "slimpatch.message.marriage_too_young";
        }
        // Either the stage or a recorded spouse is enough to refuse.
        if (family.getRelationshipStage() == VillagerRelationshipStage.MARRIED || family.hasSpouse()) {
            return "slimpatch.message.marriage_already_married";
        }
        // Dating means the same as in dialogue: golden above 0 for this player in per-player
        // mode, the DATING stage otherwise.
        boolean dating = VillagerRelationshipData.usesPerPlayerRelationships(villager)
                ? VillagerRelationshipData.getGoldenRelationshipForPlayer(villager, player.getUUID(), family.getGoldenRelationship()) > 0.0F
                : family.getRelationshipStage() == VillagerRelationshipStage.DATING;
        if (!dating) {
            return "slimpatch.message.marriage_requires_dating";
        }
        // The config is checked first, so the family tree is not scanned when multiple spouses are
        // allowed.
        if (!Config.ALLOW_MULTIPLE_PLAYER_SPOUSES.get() && isMarriedElsewhere(villager, player)) {
            return "slimpatch.message.marriage_player_already_married";
        }
        return null;
    }

    /** The family tree is the one record of marriages that includes unloaded villagers. */
    private static boolean isMarriedElsewhere(AbstractRomanceVillagerEntity villager, ServerPlayer player) {
        // The tree is keyed by historical UUID, so this villager's own snapshot is recognised by
        // that id and skipped.
        UUID villagerUuid = GraveIdentityResolver.resolveHistoricalUuid(villager);
        for (FamilyTreeVillagerSnapshot snapshot : FamilyTreeSavedData.get(player.serverLevel().getServer()).getVillagers()) {
            // Dead spouses do not count, so a widowed player may marry again.
            if (snapshot.isAlive() && player.getUUID().equals(snapshot.getSpousePlayerUuid())
                    && !snapshot.getVillagerUuid().equals(villagerUuid)) {
                return true;
            }
        }
        return false;
    }

    /** The ring is looked for in the whole inventory, not only in the hand. EMPTY when there is none. */
    public static ItemStack findWeddingRingStack(ServerPlayer player) {
        return findStack(player, WeddingRingHandler::isWeddingRing);
    }

    public static boolean isWeddingRing(ItemStack stack) {
        return stack.is(ModItems.WEDDING_RING.get());
    }

    /** Held stacks come first, so the one in hand is the one used; then the rest of the inventory. */
    static ItemStack findStack(ServerPlayer player, Predicate<ItemStack> matches) {
        if (matches.test(player.getMainHandItem())) {
            // The live stack is returned, so shrinking it takes the ring from the player.
            return player.getMainHandItem();
        }
        if (matches.test(player.getOffhandItem())) {
            return player.getOffhandItem();
        }
        Inventory inventory = player.getInventory();
        // Runs over every slot of the inventory, armour and offhand included.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (matches.test(inventory.getItem(slot))) {
                return inventory.getItem(slot);
            }
        }
        return ItemStack.EMPTY;
    }
}
