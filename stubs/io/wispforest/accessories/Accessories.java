// Stand-in for the Accessories mod: its config, its menu type and screen, and the call that opens its menu for an entity.
package io.wispforest.accessories;

import javax.annotation.Nullable;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.menu.AccessoriesMenu;
import io.wispforest.accessories.menu.AccessoriesMenuVariant;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Accessories {
    public static final String MODID = "accessories";
    private static final Config CONFIG = new Config(new ClientOptions());
    private static boolean registered;

    /**
     * Registers the attachment accessories:inventory, the menu type accessories:menu and its screen;
     * slots per entity type are set up through EntitySlotLoader.
     */
    public static void install() {
        if (!registered) {
            registered = true;
            Registry.register(NeoForgeRegistries.ATTACHMENT_TYPES, ResourceLocation.fromNamespaceAndPath(MODID, "inventory"), AccessoriesCapability.INVENTORY);
            Registry.register(BuiltInRegistries.MENU, ResourceLocation.fromNamespaceAndPath(MODID, "menu"), AccessoriesMenu.TYPE);
            MenuScreens.register(AccessoriesMenu.TYPE, AccessoriesScreen::new);
        }
        ModList.get().setLoaded(MODID, true);
    }

    public static Config config() {
        return CONFIG;
    }

    /** Opens the menu of the target's accessories for the player, holding the given stack on the cursor. */
    public static void openAccessoriesMenu(Player player, AccessoriesMenuVariant variant, LivingEntity target, @Nullable ItemStack carried) {
        ((ServerPlayer) player).openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return target.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                AccessoriesMenu menu = new AccessoriesMenu(containerId, variant, target);
                if (carried != null) {
                    menu.setCarried(carried);
                }
                return menu;
            }
        }, data -> data.writeVarInt(target.getId()));
    }

    public record Config(ClientOptions clientOptions) {
    }

    public static final class ClientOptions {
        public boolean showCosmeticAccessories = true;

        public boolean showCosmeticAccessories() {
            return showCosmeticAccessories;
        }
    }
}
