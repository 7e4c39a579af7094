/*
 * Opens the Accessories mod's equipment menu for an entity and reports whether an entity can use
 * it, reaching that mod only through reflection. Every entry point first checks isLoaded, which
 * needs both the config switch and the mod to be present. Each reflective call turns a missing
 * class or method, or an exception thrown inside the call, into null. openAccessoriesMenu moves
 * the item on the player's cursor into the new menu and puts it back whenever no menu opens.
 */
package com.renratec.slimpatch.compat.accessories;

import com.renratec.slimpatch.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Compatibilidad opcional con el mod Accessories mediante reflexión directa.
 * Se invoca `Accessories.openAccessoriesMenu(player, variant, owner, carriedStack)`
 * usando la variant ORIGINAL obtenida por reflexión.
 */
public final class AccessoriesCompat {
    public static final String MOD_ID = "accessories";

    private static final String ACCESSORIES_CLASS = "io.wispforest.accessories.Accessories";
    private static final String ACCESSORIES_CAPABILITY_CLASS = "io.wispforest.accessories.api.AccessoriesCapability";
    private static final String ENTITY_SLOT_LOADER_CLASS = "io.wispforest.accessories.data.EntitySlotLoader";
    private static final String MENU_VARIANT_CLASS = "io.wispforest.accessories.menu.AccessoriesMenuVariant";

    private AccessoriesCompat() {
    }

    /**
     * Both conditions are evaluated again on every call; no result is cached.
     */
    public static boolean isLoaded() {
        return Config.ENABLE_ACCESSORIES_COMPATIBILITY.get() && ModList.get().isLoaded(MOD_ID);
    }

    public static boolean hasAccessoriesSlots(LivingEntity entity) {
        if (!isLoaded() || entity == null) {
            return false;
        }

        // Only a non-empty Map counts as having slots. Null from a failed lookup, a non-Map result
        // and an empty map all give false.
        Object slotMap = invokeStatic(ENTITY_SLOT_LOADER_CLASS, "getEntitySlots", new Class<?>[] { LivingEntity.class }, entity);
        return slotMap instanceof Map<?, ?> map && !map.isEmpty();
    }

    /**
     * Adds the capability lookup on top of hasAccessoriesSlots, so the result is true only when
     * the entity has slots and a non-null capability.
     */
    public static boolean canUseAccessories(LivingEntity entity) {
        if (!hasAccessoriesSlots(entity)) {
            return false;
        }

        Object capability = invokeStatic(ACCESSORIES_CAPABILITY_CLASS, "get", new Class<?>[] { LivingEntity.class }, entity);
        return capability != null;
    }

    public static void openAccessoriesMenu(ServerPlayer player, LivingEntity target) {
        if (!isLoaded() || player == null || target == null) {
            return;
        }

        // The cursor stack is copied and cleared from the old menu before the call. The item is
        // then held only in carriedStack while the new menu opens, so it cannot also stay on the
        // old cursor.
        ItemStack carriedStack = null;
        if (player.containerMenu instanceof AbstractContainerMenu oldMenu) {
            ItemStack currentCarried = oldMenu.getCarried();
            if (!currentCarried.isEmpty()) {
                carriedStack = currentCarried.copy();
                oldMenu.setCarried(ItemStack.EMPTY);
            }
        }

        // If the variant cannot be resolved nothing opens, so the carried stack goes back on the
        // old menu's cursor.
        Object originalVariant = resolveOriginalVariant();
        if (originalVariant == null) {
            if (carriedStack != null) {
                player.containerMenu.setCarried(carriedStack);
            }
            return;
        }

        // The variant's parameter type is taken from the resolved constant's class, because that
        // enum can only be reached by name.
        invokeStatic(
                ACCESSORIES_CLASS,
                "openAccessoriesMenu",
                new Class<?>[] { Player.class, originalVariant.getClass(), LivingEntity.class, ItemStack.class },
                player,
                originalVariant,
                target,
                carriedStack);
        // A failed call opens no menu and leaves the cursor empty; the carried stack goes back on it.
        if (carriedStack != null && player.containerMenu.getCarried().isEmpty()) {
            player.containerMenu.setCarried(carriedStack);
        }
    }

    /**
     * Returns the enum constant named ORIGINAL. It returns null when the class is absent, is not
     * an enum, or has no constant with that name.
     */
    private static Object resolveOriginalVariant() {
        try {
            Class<?> variantClass = Class.forName(MENU_VARIANT_CLASS);
            if (!variantClass.isEnum()) {
                return null;
            }

            Object[] constants = variantClass.getEnumConstants();
            if (constants == null) {
                return null;
            }

            for (Object constant : constants) {
                if (constant instanceof Enum<?> enumValue && "ORIGINAL".equals(enumValue.name())) {
                    return constant;
                }
            }
        } catch (ClassNotFoundException ignored) {
            return null;
        }

        return null;
    }

    /**
     * Finds only public methods, and the given parameter types must match the declared ones
     * exactly, because getMethod does no widening. Returns null for a missing class or method, an
     * access failure, or an exception raised by the invoked method.
     */
    private static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> targetClass = Class.forName(className);
            Method method = targetClass.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }
}
