// Stand-in for the Easy Villagers mod's block entity that holds one villager item (also the viewer, incubator, farmer and iron farm).
package de.maxhenkel.easyvillagers.blocks;

import javax.annotation.Nullable;

import de.maxhenkel.easyvillagers.items.VillagerItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VillagerBlockEntity extends BlockEntity {
    private ItemStack villager = ItemStack.EMPTY;
    @Nullable
    private Villager villagerEntity;

    public VillagerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStack getVillager() {
        return villager;
    }

    public void setVillager(ItemStack villager) {
        this.villager = villager;
        this.villagerEntity = null;
        setChanged();
    }

    /** The villager read from the held item, built once per item. */
    @Nullable
    public Villager getVillagerEntity() {
        if (villagerEntity == null && level != null) {
            villagerEntity = VillagerItem.getVillager(level, villager);
        }
        return villagerEntity;
    }
}
