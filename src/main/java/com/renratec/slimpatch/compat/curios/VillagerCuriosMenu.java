package com.renratec.slimpatch.compat.curios;

import com.renratec.slimpatch.menu.VillagerEquipmentMenu;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The villager equipment menu with one page of the villager's Curios slots after the player's
 * slots. It is an equipment menu so the mode, armor and mute packets accept it as open. Button 0
 * toggles the cosmetic view, 1 and 2 turn the page; both sides apply them and rebuild the page.
 */
public final class VillagerCuriosMenu extends VillagerEquipmentMenu {
    /**
     * Its own register, because a holder added to the equipment menu's would only exist once this
     * class happened to load, possibly after registration.
     */
    private static final DeferredRegister<MenuType<?>> CURIOS_MENUS = DeferredRegister.create(Registries.MENU, "slimpatch");
    /**
     * The client builds its menu from the entity id that the server writes after opening it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<VillagerCuriosMenu>> VILLAGER_CURIOS =
            CURIOS_MENUS.register("villager_curios", () -> IMenuTypeExtension.create(VillagerCuriosMenu::fromNetwork));

    /**
     * The equipment menu's six worn slots come first and the player's 36 slots last, just before
     * the curio slots.
     */
    private static final int WORN_SLOTS = 6;
    /**
     * Must equal the player inventory slots the equipment menu adds, 27 main plus 9 hotbar, or
     * quick moves use the wrong range.
     */
    private static final int PLAYER_SLOTS = 36;

    private final int curioStart;
    private boolean viewingCosmetics;
    private int page;
    private CuriosCompat.CurioLayout layout;

    public VillagerCuriosMenu(int containerId, Inventory playerInventory, Villager villager) {
        super(VILLAGER_CURIOS.get(), containerId, playerInventory, villager);
        // Read after the super constructor has added the worn and player slots, so every slot from
        // here on is a curio slot.
        this.curioStart = this.slots.size();
        this.layOutCurios(playerInventory.player);
    }

    private static VillagerCuriosMenu fromNetwork(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // An id the client cannot resolve, or one that is not a villager, passes null to the
        // constructor.
        return new VillagerCuriosMenu(containerId, playerInventory,
                playerInventory.player.level().getEntity(buf.readVarInt()) instanceof Villager villager ? villager : null);
    }

    public static void register(IEventBus modEventBus) {
        CURIOS_MENUS.register(modEventBus);
    }

    /**
     * Replaces the curio slots with the current page. The client's slots hold copies, so only the
     * server's writes reach the villager's curios; the server then syncs the new slots.
     */
    private void layOutCurios(Player player) {
        // Curio slots are always the tail of the list, so clearing from curioStart removes exactly
        // the old page.
        this.slots.subList(this.curioStart, this.slots.size()).clear();
        Villager villager = this.getVillager();
        this.layout = CuriosCompat.getLayout(villager, this.viewingCosmetics, this.page, player.level().isClientSide());
        // Takes back the page the layout actually used, so page never differs from what is shown.
        this.page = this.layout.currentPage();
        for (CuriosCompat.CurioSlotData slot : this.layout.slots()) {
            this.addSlot(new VillagerCurioSlot(villager, slot.identifier(), slot.handler(), slot.slotIndex(),
                    slot.x(), slot.y(), slot.icon(), slot.cosmetic()));
        }
    }

    /**
     * The screen applies a button to its own menu at once, before the server hears of it.
     */
    public void handleClientButton(int buttonId, Inventory playerInventory) {
        this.clickMenuButton(playerInventory.player, buttonId);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Any other id is refused without rebuilding the slots.
        if (id < 0 || id > 2) {
            return false;
        }
        if (id == 0) {
            this.viewingCosmetics = !this.viewingCosmetics;
        } else {
            // 1 steps forward and 2 back; the layout settles the result.
            this.page += id == 1 ? 1 : -1;
        }
        // Both sides must apply the same ids in the same order, or their slot lists differ and
        // slot numbers stop matching.
        this.layOutCurios(player);
        return true;
    }

    /**
     * These getters rely on layout, which the constructor always sets.
     */
    public boolean hasCosmetics() {
        return this.layout.hasCosmetics();
    }

    public boolean isViewingCosmetics() {
        return this.viewingCosmetics;
    }

    public int getTotalPages() {
        return this.layout.totalPages();
    }

    public int getCurrentPage() {
        return this.layout.currentPage();
    }

    public int getPanelWidth() {
        return this.layout.panelWidth();
    }

    public List<Integer> getGrid() {
        return this.layout.grid();
    }

    /**
     * As the equipment menu, except that curio slots also empty into the player's inventory and
     * the player's slots never fill curio slots.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // If the equipment menu held only its 6 worn and 36 player slots, curioStart would be 42
        // and playerStart 6.
        int playerStart = this.curioStart - PLAYER_SLOTS;
        // Worn and curio slots move into the player range; player slots move only into 6 up to
        // playerStart, never into curios.
        return index < playerStart || index >= this.curioStart
                ? this.quickMove(index, playerStart, this.curioStart, true)
                : this.quickMove(index, WORN_SLOTS, playerStart, false);
    }
}
