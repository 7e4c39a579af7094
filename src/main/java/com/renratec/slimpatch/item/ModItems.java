/*
 * Registers the mod's items in the slimpatch namespace through one deferred register, whose
 * holders resolve only after register has attached ITEMS to the mod event bus. Seven are plain
 * items with default properties; the grave item is built from the grave block.
 */
package com.renratec.slimpatch.item;

import com.renratec.slimpatch.ModBlocks;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items: the courtship and family items the villagers react to, the soul gem that
 * raises a villager from its grave, and the grave's own item.
 */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("slimpatch");

    public static final DeferredItem<Item> SOUL_GEM = ITEMS.registerSimpleItem("soul_gem");
    public static final DeferredItem<Item> FAMILY_CHARM = ITEMS.registerSimpleItem("family_charm");
    public static final DeferredItem<Item> SUN_CHARM = ITEMS.registerSimpleItem("sun_charm");
    public static final DeferredItem<Item> MOON_CHARM = ITEMS.registerSimpleItem("moon_charm");
    public static final DeferredItem<Item> ROMANTIC_BOUQUET = ITEMS.registerSimpleItem("romantic_bouquet");
    public static final DeferredItem<Item> WEDDING_RING = ITEMS.registerSimpleItem("wedding_ring");
    public static final DeferredItem<Item> DIVORCE_PAPERS = ITEMS.registerSimpleItem("divorce_papers");
    /**
     * The grave block is read inside the supplier, not when this class loads, so the lookup
     * happens only when the registry creates the item.
     */
    public static final DeferredItem<GraveBlockItem> GRAVE = ITEMS.register("grave", () -> new GraveBlockItem(ModBlocks.GRAVE.get(), new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
