// Stand-in for the Easy Villagers mod's breeder block entity: two villager items.
package de.maxhenkel.easyvillagers.blocks;

import javax.annotation.Nullable;

import de.maxhenkel.easyvillagers.items.VillagerItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only the two villager stacks, and nothing here sets them, so they stay empty; the mod's
 * breeding itself is absent.
 */
public class BreederBlockEntity extends BlockEntity {
    private ItemStack villager1 = ItemStack.EMPTY;
    private ItemStack villager2 = ItemStack.EMPTY;

    public BreederBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStack getVillager1() {
        return villager1;
    }

    public ItemStack getVillager2() {
        return villager2;
    }

    @Nullable
    public Villager getVillagerEntity1() {
        return level == null ? null : VillagerItem.getVillager(level, villager1);
    }

    @Nullable
    public Villager getVillagerEntity2() {
        return level == null ? null : VillagerItem.getVillager(level, villager2);
    }
}
