package com.renratec.slimpatch.menu;

import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerEquipmentHolder;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A villager's equipment menu: its four armor slots and two hands, its 27-slot equipment
 * inventory, then the player's inventory and hotbar. Positions follow the equipment screens: armor
 * down the left of the 97x83 player-style panel, the hands at (78, 41) and (78, 63), and the chest
 * panel 100 px in with the player inventory below it.
 */
public class VillagerEquipmentMenu extends AbstractContainerMenu {
    /**
     * Holds this menu's type. Call register once during mod construction.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "slimpatch");
    /**
     * The client builds its menu from the entity id that the server writes after opening it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<VillagerEquipmentMenu>> VILLAGER_EQUIPMENT =
            MENUS.register("villager_equipment", () -> IMenuTypeExtension.create(VillagerEquipmentMenu::fromNetwork));

    /**
     * Squared, so 8 blocks is 64.0 against distanceToSqr, the same reach the packets allow.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    /**
     * Menu slots 0-5 are the worn equipment and 6-32 the equipment inventory; the player's slots
     * follow.
     */
    private static final int WORN_SLOTS = 6;
    /**
     * 6 worn plus 27 inventory gives 33. Menu indices 33 and up are the player's.
     */
    private static final int VILLAGER_SLOTS = WORN_SLOTS + 27;
    /**
     * Stands in for a container behind the worn-equipment slots, which read and write the
     * villager directly and never touch it.
     */
    private static final Container NO_CONTAINER = new SimpleContainer(1);

    /**
     * Null only on a client that does not track the villager; the slots then show empty.
     */
    private final Villager villager;

    public VillagerEquipmentMenu(int containerId, Inventory playerInventory, Villager villager) {
        this(VILLAGER_EQUIPMENT.get(), containerId, playerInventory, villager);
    }

    /**
     * Lets a menu with the same villager slots and further slots of its own use its own type.
     */
    protected VillagerEquipmentMenu(MenuType<?> type, int containerId, Inventory playerInventory, Villager villager) {
        super(type, containerId);
        this.villager = villager;
        // Armor runs down the left at y = 8, 26, 44, 62, from head to feet.
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            this.addSlot(new WornSlot(ARMOR_SLOTS[i], 8, 8 + i * 18));
        }
        this.addSlot(new WornSlot(EquipmentSlot.MAINHAND, 78, 41));
        this.addSlot(new WornSlot(EquipmentSlot.OFFHAND, 78, 63));

        // The fallback keeps the 27 inventory slots in place when there is no equipment inventory.
        // Anything put into it is not stored on the villager.
        Container inventory = villager instanceof VillagerEquipmentHolder holder ? holder.getEquipmentInventory() : new SimpleContainer(27);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(inventory, column + row * 9, 108 + column * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player inventory indices 9-35 are the main grid, drawn from y = 85. Indices 0-8
                // are the hotbar, at y = 143.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 108 + column * 18, 85 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 108 + column * 18, 143));
        }
    }

    private static VillagerEquipmentMenu fromNetwork(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        return new VillagerEquipmentMenu(containerId, playerInventory,
                playerInventory.player.level().getEntity(buf.readVarInt()) instanceof Villager villager ? villager : null);
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }

    public Villager getVillager() {
        return this.villager;
    }

    /**
     * The checks of VillagerArmorVisibilityPacket, for the other toggles this menu's screen sends:
     * the sender is a server player with this villager's menu open and valid, the entity is a
     * commandable villager within 8 blocks, and the protected-action check passes. Null when any
     * check fails, and the packet is then dropped with no reply.
     */
    @Nullable
    public static CommandableVillager findToggleTarget(Player sender, int entityId) {
        // The open menu must be this villager's and still valid before the entity is looked up at
        // all.
        if (!(sender instanceof ServerPlayer player) || !(player.containerMenu instanceof VillagerEquipmentMenu menu)
                || !menu.isForVillager(entityId) || !menu.stillValid(player)) {
            return null;
        }
        Entity entity = player.serverLevel().getEntity(entityId);
        if (!(entity instanceof Villager villager) || !(entity instanceof CommandableVillager commandable)
                || player.distanceToSqr(villager) > MAX_DISTANCE_SQR
                || !VillagerCommandHandler.canUseProtectedAction(villager, commandable, player)) {
            return null;
        }
        return commandable;
    }

    public boolean isForVillager(int entityId) {
        return this.villager != null && this.villager.getId() == entityId;
    }

    @Override
    public boolean stillValid(Player player) {
        // A null villager makes the menu invalid, so a client that could not resolve it gets
        // closed.
        return this.villager != null && this.villager.isAlive() && player.distanceToSqr(this.villager) <= MAX_DISTANCE_SQR;
    }

    /**
     * Villager slots empty into the player's inventory; player slots fill the villager's
     * equipment inventory, never its worn gear.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Villager slots 0-32 empty into player slots from the end of the list. Player slots fill
        // only slots 6-32, so shift-click never equips worn gear.
        return index < VILLAGER_SLOTS
                ? this.quickMove(index, VILLAGER_SLOTS, this.slots.size(), true)
                : this.quickMove(index, WORN_SLOTS, VILLAGER_SLOTS, false);
    }

    /** Moves a slot's stack into the slots [start, end): the stack as it was when any moved, else EMPTY. */
    protected ItemStack quickMove(int index, int start, int end, boolean reverse) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // moveItemStackTo shrinks the stack in place. What is left after the call is the part that
        // did not fit.
        if (!this.moveItemStackTo(stack, start, end, reverse)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /**
     * A slot over one of the villager's worn-equipment slots. The main hand is also written to the
     * villager's persistent main-hand item, because the villager puts that item back into its hand
     * every tick.
     */
    private final class WornSlot extends Slot {
        private final EquipmentSlot equipmentSlot;

        private WornSlot(EquipmentSlot equipmentSlot, int x, int y) {
            // The container and index are never used, because every read and write goes to the
            // villager's equipment slot.
            super(NO_CONTAINER, 0, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        private boolean isArmor() {
            return this.equipmentSlot != EquipmentSlot.MAINHAND && this.equipmentSlot != EquipmentSlot.OFFHAND;
        }

        @Override
        public ItemStack getItem() {
            // Returns the villager's live stack. Changes to it change the villager's gear
            // directly.
            return villager == null ? ItemStack.EMPTY : villager.getItemBySlot(this.equipmentSlot);
        }

        @Override
        public void set(ItemStack stack) {
            if (villager != null) {
                villager.setItemSlot(this.equipmentSlot, stack);
            }
            // setChanged runs even with no villager, so the main hand is always mirrored after a
            // set.
            this.setChanged();
        }

        /**
         * The worn stack is split in place, so setChanged passes the rest on to the persistent
         * main hand.
         */
        @Override
        public ItemStack remove(int amount) {
            ItemStack taken = this.getItem().split(amount);
            this.setChanged();
            return taken;
        }

        @Override
        public void setChanged() {
            if (this.equipmentSlot == EquipmentSlot.MAINHAND && villager instanceof VillagerEquipmentHolder holder) {
                holder.setPersistentMainHandItem(this.getItem());
            }
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Armor slots accept only items the villager would wear in that slot. Hands accept
            // anything. With no villager, armor slots accept nothing.
            return !this.isArmor() || villager != null && villager.getEquipmentSlotForItem(stack) == this.equipmentSlot;
        }

        @Override
        public int getMaxStackSize() {
            // A worn armor slot holds one item. Hands keep the normal stack limit.
            return this.isArmor() ? 1 : super.getMaxStackSize();
        }
    }
}
