/*
 * A menu slot over one index of a curio item handler, carrying the slot's identifier and cosmetic
 * flag. It draws the icon as the empty-slot background from the block atlas and builds a tooltip
 * name from the identifier.
 */
package com.renratec.slimpatch.compat.curios;

import com.mojang.datafixers.util.Pair;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class VillagerCurioSlot extends SlotItemHandler {

    private final LivingEntity entity;
    private final String identifier;
    private final boolean cosmetic;
    private final ResourceLocation icon;

    public VillagerCurioSlot(
            LivingEntity entity,
            String identifier,
            IItemHandler itemHandler,
            int slotIndex,
            int x,
            int y,
            ResourceLocation icon,
            boolean cosmetic
    ) {
        super(itemHandler, slotIndex, x, y);
        this.entity = entity;
        this.identifier = identifier;
        this.cosmetic = cosmetic;
        this.icon = icon;

        // Without an icon no background is set, and getNoItemIcon returns null.
        if (this.icon != null) {
            this.setBackground(InventoryMenu.BLOCK_ATLAS, this.icon);
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public boolean isCosmetic() {
        return this.cosmetic;
    }

    public Component getSlotTooltip() {
        // Example: "ring" or "RING" becomes "Ring", which is used when no "curios.identifier.ring"
        // translation exists. The identifier must be non-empty, or charAt(0) throws.
        String name = Character.toUpperCase(identifier.charAt(0)) + identifier.substring(1).toLowerCase();
        if (cosmetic) {
            // A cosmetic slot prefixes the translated word "Cosmetic" and a space.
            return Component.translatableWithFallback("curios.cosmetic", "Cosmetic").append(" ")
                    .append(Component.translatableWithFallback("curios.identifier." + identifier, name));
        }
        return Component.translatableWithFallback("curios.identifier." + identifier, name);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Placement is decided by SlotItemHandler against the wrapped handler.
        return super.mayPlace(stack);
    }

    @Override
    public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
        return this.icon == null ? null : Pair.of(InventoryMenu.BLOCK_ATLAS, this.icon);
    }
}
