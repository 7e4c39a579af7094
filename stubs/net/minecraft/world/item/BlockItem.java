// Stand-in for Minecraft 1.21.1's BlockItem.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Stores the data a placed block entity loads; the "id" names the block entity type. */
    public static void setBlockEntityData(ItemStack stack, net.minecraft.world.level.block.entity.BlockEntityType<?> type, net.minecraft.nbt.CompoundTag tag) {
        tag.remove("id");
        if (tag.isEmpty()) {
            stack.remove(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        } else {
            tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
            stack.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        }
    }

    public Block getBlock() {
        return block;
    }
}
