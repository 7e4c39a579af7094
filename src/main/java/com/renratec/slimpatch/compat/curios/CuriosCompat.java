/*
 * Builds a paged grid layout of a living entity's Curios slots, reaching the Curios API only
 * through reflection. getLayout fetches the entity's curios inventory and walks its stack handlers
 * twice. The first pass counts visible slots to size the pages and columns. The second pass places
 * the slots of the requested page and returns them in a CurioLayout. Every reflective helper turns
 * a missing class, a missing method, a thrown exception or a result of the wrong type into null,
 * false, an empty map or an empty handler, so callers receive an empty layout rather than an
 * error.
 */
package com.renratec.slimpatch.compat.curios;

import com.renratec.slimpatch.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CuriosCompat {

    public static final String MOD_ID = "curios";
    public static final int PANEL_GAP = 22;

    /**
     * A page holds at most 48 slots, which is 6 columns of 8 rows at most, given how columns are
     * derived below.
     */
    private static final int MAX_SLOTS_PER_PAGE = 48;
    private static final int MIN_COLUMNS = 1;
    private static final int MAX_COLUMNS = 8;

    private CuriosCompat() {
    }

    /**
     * Every public entry point checks this first, so the config switch alone stops all reflective
     * calls into Curios.
     */
    public static boolean isCuriosLoaded() {
        return Config.ENABLE_CURIOS_COMPATIBILITY.get() && ModList.get().isLoaded(MOD_ID);
    }

    /**
     * True only when page 0 of the non-cosmetic view places at least one visible slot.
     */
    public static boolean canOpenVillagerCurios(LivingEntity entity) {
        if (!isCuriosLoaded() || entity == null) {
            return false;
        }

        return getLayout(entity, false, 0).hasAnySlots();
    }

    public static CurioLayout getLayout(LivingEntity entity, boolean viewingCosmetics, int page) {
        return getLayout(entity, viewingCosmetics, page, false);
    }

    /**
     * The requested page is clamped into range rather than rejected. snapshotHandlers makes the
     * slots hold copies of the stacks instead of the entity's live handlers.
     */
    public static CurioLayout getLayout(LivingEntity entity, boolean viewingCosmetics, int page, boolean snapshotHandlers) {
        if (!isCuriosLoaded() || entity == null) {
            return CurioLayout.empty(viewingCosmetics);
        }

        Object curiosHandler = getCuriosHandler(entity);
        if (curiosHandler == null) {
            return CurioLayout.empty(viewingCosmetics);
        }

        // Keys are turned into slot identifiers with toString. A failed call yields an empty map,
        // which ends in an empty layout.
        Map<?, ?> curios = invokeMap(curiosHandler, "getCurios");
        if (curios.isEmpty()) {
            return CurioLayout.empty(viewingCosmetics);
        }

        int visibleSlots = 0;
        boolean hasCosmetics = false;

        // This pass only counts slots to size the pages. hasCosmetics becomes true if any visible
        // handler has cosmetic stacks, whatever viewingCosmetics is.
        for (Map.Entry<?, ?> entry : curios.entrySet()) {
            Object stacksHandler = entry.getValue();
            if (!invokeBoolean(stacksHandler, "isVisible")) {
                continue;
            }

            // A handler whose stacks cannot be read resolves to the empty handler and adds 0.
            visibleSlots += resolveItemHandler(stacksHandler, viewingCosmetics).getSlots();
            hasCosmetics |= invokeBoolean(stacksHandler, "hasCosmetic");
        }

        if (visibleSlots <= 0) {
            return CurioLayout.empty(viewingCosmetics);
        }

        // Example: 50 visible slots give ceil(50/48) = 2 pages. A requested page 5 clamps to page
        // 1, which starts at index 48 and holds 2 slots.
        int totalPages = Math.max(1, Mth.ceil(visibleSlots / (float) MAX_SLOTS_PER_PAGE));
        int currentPage = Mth.clamp(page, 0, totalPages - 1);
        int startingIndex = currentPage * MAX_SLOTS_PER_PAGE;
        int slotsOnPage = Math.min(MAX_SLOTS_PER_PAGE, visibleSlots - startingIndex);
        // Because the page is clamped to one that holds slots, slotsOnPage is at least 1 here, so
        // this comes to 1.
        int minimumColumns = Math.min(slotsOnPage, MIN_COLUMNS);
        // Columns are added so that no column exceeds 8 rows. For example, 10 slots give 2 columns
        // of 5 rows and a panel width of 14 + 36 = 50, while 48 slots give 6 columns of 8 rows.
        int columns = Mth.clamp(Mth.ceil(slotsOnPage / (float) MAX_COLUMNS), minimumColumns, MAX_COLUMNS);
        int panelWidth = 14 + 18 * columns;
        // With more than one page the grid starts 8 pixels lower.
        int yOffset = totalPages > 1 ? 16 : 8;

        List<CurioSlotData> slots = new ArrayList<>();
        List<Integer> grid = new ArrayList<>();
        // Each identifier is resolved, and snapshotted if requested, once per call, so all of its
        // slots share one handler instance.
        Map<String, IItemHandler> resolvedHandlers = new HashMap<>();

        int visibleIndex = 0;
        int currentColumn = 1;
        int currentRow = 1;

        // This pass repeats the first pass's visibility filter and iteration order, so
        // visibleIndex numbers exactly the slots that were counted.
        for (Map.Entry<?, ?> entry : curios.entrySet()) {
            String identifier = entry.getKey().toString();
            Object stacksHandler = entry.getValue();
            if (!invokeBoolean(stacksHandler, "isVisible")) {
                continue;
            }

            // The flag matches the choice resolveItemHandler makes: it is true only when cosmetic
            // stacks are actually used.
            boolean cosmetic = viewingCosmetics && invokeBoolean(stacksHandler, "hasCosmetic");
            IItemHandler itemHandler = resolvedHandlers.computeIfAbsent(identifier, ignored -> {
                IItemHandler handler = resolveItemHandler(stacksHandler, viewingCosmetics);
                // A snapshot copies every stack up front, so inserting into or extracting from
                // these slots changes the copy, not the entity's inventory.
                return snapshotHandlers ? createSnapshotHandler(handler) : handler;
            });

            // The icon is looked up for every visible identifier, even one with no slots on this
            // page.
            ResourceLocation icon = getSlotIcon(identifier, entity.level());

            for (int slotIndex = 0; slotIndex < itemHandler.getSlots(); slotIndex++) {
                // Slots before or after this page are skipped but still counted, so the indexes
                // stay aligned with startingIndex.
                if (visibleIndex >= startingIndex && visibleIndex < startingIndex + MAX_SLOTS_PER_PAGE) {
                    // The panel sits to the left of the main screen, separated by PANEL_GAP.
                    int x = (currentColumn - 1) * 18 + 7 - panelWidth - PANEL_GAP;
                    int y = yOffset + (currentRow - 1) * 18;

                    slots.add(new CurioSlotData(
                            identifier,
                            itemHandler,
                            slotIndex,
                            icon,
                            cosmetic,
                            x,
                            y
                    ));

                    // grid holds the number of slots in each column. For example, 9 slots in 2
                    // columns fill row by row and end as [5, 4].
                    if (grid.size() < currentColumn) {
                        grid.add(1);
                    } else {
                        grid.set(currentColumn - 1, grid.get(currentColumn - 1) + 1);
                    }

                    // Slots fill left to right and wrap to a new row after the last column.
                    if (currentColumn == columns) {
                        currentColumn = 1;
                        currentRow++;
                    } else {
                        currentColumn++;
                    }
                }

                visibleIndex++;
            }
        }

        return new CurioLayout(
                slots,
                grid,
                panelWidth,
                totalPages,
                currentPage,
                hasCosmetics,
                viewingCosmetics
        );
    }

    /**
     * Asks Curios which slot types accept the stack for this entity. The answer is yes if that set
     * names the identifier or the generic "curio" type, or if the identifier is itself "curio" and
     * the set is not empty.
     */
    public static boolean isStackValid(LivingEntity entity, String identifier, ItemStack stack) {
        if (!isCuriosLoaded() || entity == null || stack.isEmpty()) {
            return false;
        }

        Object result = invokeStatic(
                "top.theillusivec4.curios.api.CuriosApi",
                "getItemStackSlots",
                new Class<?>[]{ItemStack.class, LivingEntity.class},
                stack,
                entity
        );

        if (!(result instanceof Map<?, ?> map) || map.isEmpty()) {
            return false;
        }

        return map.containsKey(identifier) || map.containsKey("curio") || "curio".equals(identifier);
    }

    /**
     * Returns the Curios empty-slot texture when Curios is off, the level is null, the slot type
     * is unknown, or getIcon does not return a ResourceLocation.
     */
    public static ResourceLocation getSlotIcon(String identifier, Level level) {
        if (!isCuriosLoaded() || level == null) {
            return getFallbackIcon();
        }

        Object result = invokeStatic(
            "top.theillusivec4.curios.api.CuriosApi",
            "getSlot",
            new Class<?>[]{String.class, Level.class},
            identifier,
            level
        );

        if (result instanceof Optional<?> optional && optional.isPresent()) {
            Object slotType = optional.get();
            Object icon = invoke(slotType, "getIcon");
            if (icon instanceof ResourceLocation resourceLocation) {
                return resourceLocation;
            }
        }

        return getFallbackIcon();
    }

    private static ResourceLocation getFallbackIcon() {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, "slot/empty_curio_slot");
    }

    /**
     * Returns the entity's curios inventory, or null when the API call fails or its Optional is
     * empty.
     */
    private static Object getCuriosHandler(LivingEntity entity) {
        Object result = invokeStatic(
                "top.theillusivec4.curios.api.CuriosApi",
                "getCuriosInventory",
                new Class<?>[]{LivingEntity.class},
                entity
        );

        if (result instanceof Optional<?> optional) {
            return optional.orElse(null);
        }

        return null;
    }

    /**
     * Cosmetic stacks are used only when viewing cosmetics and the handler has them. Otherwise the
     * normal stacks are shown, even in the cosmetic view.
     */
    private static IItemHandler resolveItemHandler(Object stacksHandler, boolean viewingCosmetics) {
        boolean hasCosmetic = invokeBoolean(stacksHandler, "hasCosmetic");
        String methodName = viewingCosmetics && hasCosmetic ? "getCosmeticStacks" : "getStacks";
        Object result = invoke(stacksHandler, methodName);
        return result instanceof IItemHandler itemHandler ? itemHandler : EmptyItemHandler.INSTANCE;
    }

    private static IItemHandler createSnapshotHandler(IItemHandler source) {
        // The shared empty handler is matched by identity and is never wrapped.
        return source == EmptyItemHandler.INSTANCE ? source : new SnapshotItemHandler(source);
    }

    private static Map<?, ?> invokeMap(Object target, String methodName) {
        Object result = invoke(target, methodName);
        return result instanceof Map<?, ?> map ? map : Map.of();
    }

    private static boolean invokeBoolean(Object target, String methodName) {
        Object result = invoke(target, methodName);
        return result instanceof Boolean bool && bool;
    }

    /**
     * Only public no-argument methods are found. Any exception, including one thrown by the target
     * method, yields null.
     */
    private static Object invoke(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * When Curios is absent, Class.forName throws and the result is null.
     */
    private static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> type = Class.forName(className);
            Method method = type.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * One placed slot: the index within its handler, plus x and y relative to the main screen,
     * where a negative x puts the slot in the panel on its left.
     */
    public record CurioSlotData(
            String identifier,
            IItemHandler handler,
            int slotIndex,
            ResourceLocation icon,
            boolean cosmetic,
            int x,
            int y
    ) {
    }

    /**
     * The grid lists slot counts per column. An empty layout reports 1 page, page 0, and a width
     * of 0.
     */
    public record CurioLayout(
            List<CurioSlotData> slots,
            List<Integer> grid,
            int panelWidth,
            int totalPages,
            int currentPage,
            boolean hasCosmetics,
            boolean viewingCosmetics
    ) {
        public static CurioLayout empty(boolean viewingCosmetics) {
            return new CurioLayout(List.of(), List.of(), 0, 1, 0, false, viewingCosmetics);
        }

        public boolean hasAnySlots() {
            return !slots.isEmpty();
        }
    }

    /**
     * Has zero slots: insertItem hands the whole stack back and extractItem yields nothing.
     */
    private static final class EmptyItemHandler implements IItemHandler {
        private static final EmptyItemHandler INSTANCE = new EmptyItemHandler();

        @Override
        public int getSlots() {
            return 0;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 0;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    }

    /**
     * Copies each source stack once at construction, so later changes to the source are not seen.
     * Slot limits and item validity are still asked of the live source.
     */
    private static final class SnapshotItemHandler extends ItemStackHandler {
        private final IItemHandler source;

        private SnapshotItemHandler(IItemHandler source) {
            super(source.getSlots());
            this.source = source;
            for (int i = 0; i < source.getSlots(); i++) {
                super.setStackInSlot(i, source.getStackInSlot(i).copy());
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            return this.source.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return this.source.isItemValid(slot, stack);
        }
    }
}
