/*
 * Builds an in-game settings screen with three views in one class: a root menu, a list of mod
 * setting categories, and a scrollable page of option rows for one category. Each navigation opens
 * a new instance with the current screen as its parent, and onClose returns to that parent. On a
 * category page, init fills the rows list from the current config values, computes the content
 * height, registers each row's widget and positions them by the shared scroll offset. Rows keep
 * edited values locally. Undo and Reset only change those local values, while Done pushes every
 * row through its setter and then saves both config specs.
 */
package com.renratec.slimpatch.client.gui;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.config.NewWorldSkinTypeMode;
import com.renratec.slimpatch.config.SlimPatchConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The ROOT and MOD_SETTINGS views place fixed buttons, while CATEGORY holds a list of rows that
 * scroll; an instance's view and category never change after construction.
 */
public class SlimPatchConfigScreen extends Screen {
    private static final int ROW_HEIGHT = 24;
    /**
     * Content-space top of the first row, 14 pixels under the header line drawn at y 34; rows are
     * hidden once their screen y is less than TOP_MARGIN - 8, that is 40.
     */
    private static final int TOP_MARGIN = 48;
    /**
     * Height of the footer band: a row is shown only if it ends at or above height - 36, and the
     * same value shrinks the visible area in getMaxScroll.
     */
    private static final int BOTTOM_MARGIN = 36;
    /**
     * Pixels moved per wheel notch whatever the size of scrollY, since mouseScrolled uses only its
     * sign; rows are 26 apart (24 high plus a 2-pixel gap), so one notch is slightly less than one
     * row.
     */
    private static final int SCROLL_STEP = 24;

    private final Screen parent;
    private final ViewMode viewMode;
    /**
     * Null in the ROOT and MOD_SETTINGS views; the CATEGORY view reads it to pick which rows to
     * build.
     */
    private final Category category;

    private enum ViewMode {
        ROOT,
        MOD_SETTINGS,
        CATEGORY
    }

    private enum Category {
        /**
         * labelKey is the text listed in the mod settings view and titleKey is joined into the
         * screen title; COMMON is opened from the root view and is never listed by
         * addCategoryEntry.
         */
        COMMON("slimpatch.configuration.common_settings", "slimpatch.configuration.common_settings_title"),
        APPEARANCE("slimpatch.configuration.appearance", "slimpatch.configuration.appearance.title"),
        GAMEPLAY("slimpatch.configuration.gameplay", "slimpatch.configuration.gameplay.title"),
        FAMILY("slimpatch.configuration.family", "slimpatch.configuration.family.title");

        private final String labelKey;
        private final String titleKey;

        Category(String labelKey, String titleKey) {
            this.labelKey = labelKey;
            this.titleKey = titleKey;
        }
    }

    private final List<OptionRow> rows = new ArrayList<>();
    /**
     * Pixels the rows are moved up, kept between 0 and getMaxScroll by mouseScrolled and reset to
     * 0 on every init.
     */
    private int scrollOffset;
    /**
     * Content-space bottom of the last row, which already includes TOP_MARGIN; stays 0 outside the
     * CATEGORY view.
     */
    private int contentHeight;

    /**
     * Entry point for callers: opens the root view, so the returned screen leads back to parent
     * when closed.
     */
    public SlimPatchConfigScreen(Screen parent) {
        this(parent, ViewMode.ROOT, null);
    }

    private SlimPatchConfigScreen(Screen parent, ViewMode viewMode, Category category) {
        super(resolveTitle(viewMode, category));
        this.parent = parent;
        this.viewMode = viewMode;
        this.category = category;
    }

    /**
     * Resolves the title before the instance exists: root and mod settings views use fixed keys,
     * COMMON uses its own title, and the other categories show a breadcrumb.
     */
    private static Component resolveTitle(ViewMode viewMode, Category category) {
        if (viewMode == ViewMode.ROOT) {
            return Component.translatable("slimpatch.configuration.title");
        }

        if (viewMode == ViewMode.MOD_SETTINGS) {
            return Component.translatable("slimpatch.configuration.mod_settings_title");
        }

        if (category == Category.COMMON) {
            return Component.translatable("slimpatch.configuration.common_settings_title");
        }

        // Both translations are turned into plain text at this moment and joined with " > ", so
        // the title is a literal string rather than a translatable one.
        return Component.literal(Component.translatable("slimpatch.configuration.mod_settings_title").getString() + " > "
                + Component.translatable(category.titleKey).getString());
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once for the same instance, so rows and scroll are reset first;
        // rows are then rebuilt from the values currently held in the config, and each row's
        // original value for Undo becomes whatever is stored at that point.
        rows.clear();
        scrollOffset = 0;

        if (viewMode == ViewMode.ROOT) {
            initRoot();
            return;
        }

        if (viewMode == ViewMode.MOD_SETTINGS) {
            initModSettings();
            return;
        }

        initCategory();
    }

    private void initRoot() {
        // Two 200-pixel buttons centered horizontally, 28 pixels apart, starting 10 above the
        // vertical middle; with a height of 240 they sit at y 110 and 138.
        int centerX = width / 2 - 100;
        int y = height / 2 - 10;
        this.addRenderableWidget(Button.builder(
                Component.translatable("slimpatch.configuration.common_settings"),
                button -> minecraft.setScreen(new SlimPatchConfigScreen(this, ViewMode.CATEGORY, Category.COMMON))
        ).bounds(centerX, y, 200, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("slimpatch.configuration.mod_settings"),
                button -> minecraft.setScreen(new SlimPatchConfigScreen(this, ViewMode.MOD_SETTINGS, null))
        ).bounds(centerX, y + 28, 200, 20).build());

        // Done here returns to the screen that opened the settings through the public constructor.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(centerX, height - 26, 200, 20)
                .build());
    }

    private void initModSettings() {
        // Labels start 100 left of center and the 90-wide Edit buttons 56 right of center; with a
        // width of 400 the labels start at x 100 and the buttons span 256 to 346.
        int labelX = width / 2 - 100;
        int buttonX = width / 2 + 56;
        int startY = height / 2 - 28;
        addCategoryEntry(Category.APPEARANCE, labelX, buttonX, startY);
        addCategoryEntry(Category.GAMEPLAY, labelX, buttonX, startY + 28);
        addCategoryEntry(Category.FAMILY, labelX, buttonX, startY + 56);
        // CategoryLabelRow takes its y only in updatePosition, so without this call every label
        // would be drawn at y 6.
        updateRowPositions();

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20)
                .build());
    }

    /**
     * Each entry is an Edit button that opens a CATEGORY screen for entryCategory with this view
     * as its parent, plus a label row drawn at the same y that owns no widget.
     */
    private void addCategoryEntry(Category entryCategory, int labelX, int buttonX, int y) {
        this.addRenderableWidget(Button.builder(
                Component.translatable("slimpatch.configuration.edit"),
                button -> minecraft.setScreen(new SlimPatchConfigScreen(this, ViewMode.CATEGORY, entryCategory))
        ).bounds(buttonX, y, 90, 20).build());

        // The label is resolved to a plain string with "..." appended, so it is not translated
        // again later.
        rows.add(new CategoryLabelRow(Component.literal(Component.translatable(entryCategory.labelKey).getString() + "..."), y, labelX));
    }

    private void initCategory() {
        // A CATEGORY view built without a category gets no rows and no footer buttons.
        if (category == null) {
            return;
        }

        switch (category) {
            case COMMON -> buildCommonRows();
            case APPEARANCE -> buildAppearanceRows();
            case GAMEPLAY -> buildGameplayRows();
            case FAMILY -> buildFamilyRows();
        }

        // Rows are stacked in order, so the last row's bottom is the full content height; an empty
        // list gives 0.
        contentHeight = rows.isEmpty() ? 0 : rows.get(rows.size() - 1).bottom();
        // Widgets are registered only after all rows exist, and positioned before the first render
        // so each widget's visible and active flags already match the scroll offset.
        addRowWidgets();
        updateRowPositions();

        // Three 98-wide footer buttons with 4-pixel gaps span from 152 left of center to 150 right
        // of it; Undo and Reset act only on the rows, and only Done saves.
        this.addRenderableWidget(Button.builder(
                Component.translatable("slimpatch.configuration.undo"),
                button -> undoCategory()
        ).bounds(width / 2 - 152, height - 26, 98, 20).build());
        this.addRenderableWidget(Button.builder(
                Component.translatable("slimpatch.configuration.reset"),
                button -> resetCategory()
        ).bounds(width / 2 - 50, height - 26, 98, 20).build());
        this.addRenderableWidget(Button.builder(
                CommonComponents.GUI_DONE,
                button -> saveAndClose()
        ).bounds(width / 2 + 52, height - 26, 98, 20).build());
    }

    private void buildCommonRows() {
        // The common page edits values held in SlimPatchConfig.SERVER; saveAndClose saves
        // SERVER_SPEC as well as Config.SPEC.
        addBoolean("slimpatch.configuration.allowMultiplayerCustomSkins",
                SlimPatchConfig.SERVER.allowMultiplayerCustomSkins.get(), SlimPatchConfig.SERVER.allowMultiplayerCustomSkins::set, true);
        addInt("slimpatch.configuration.maxCustomSkinSizeKb",
                SlimPatchConfig.SERVER.maxCustomSkinSizeKb.get(), SlimPatchConfig.SERVER.maxCustomSkinSizeKb::set, 256, 16, 2048);
    }

    private void buildAppearanceRows() {
        // The button text for each choice comes from getTranslatedName, and cycling follows the
        // order of values().
        addEnum("slimpatch.config.newWorldSkinType",
                Config.NEW_WORLD_SKIN_TYPE.get(),
                Config.NEW_WORLD_SKIN_TYPE::set,
                NewWorldSkinTypeMode.SELECTION_SCREEN,
                NewWorldSkinTypeMode.values(),
                value -> value.getTranslatedName());
        addBoolean("slimpatch.config.customVillagerSkins", Config.CUSTOM_VILLAGER_SKINS.get(), Config.CUSTOM_VILLAGER_SKINS::set, true);
        addBoolean("slimpatch.config.customIllagerSkins", Config.CUSTOM_ILLAGER_SKINS.get(), Config.CUSTOM_ILLAGER_SKINS::set, true);
        addBoolean("slimpatch.config.customWitchSkin", Config.CUSTOM_WITCH_SKIN.get(), Config.CUSTOM_WITCH_SKIN::set, true);
        addBoolean("slimpatch.config.customPillagerModel", Config.CUSTOM_PILLAGER_MODEL.get(), Config.CUSTOM_PILLAGER_MODEL::set, true);
        addBoolean("slimpatch.config.customVindicatorModel", Config.CUSTOM_VINDICATOR_MODEL.get(), Config.CUSTOM_VINDICATOR_MODEL::set, true);
        addBoolean("slimpatch.config.customEvokerModel", Config.CUSTOM_EVOKER_MODEL.get(), Config.CUSTOM_EVOKER_MODEL::set, true);
        addBoolean("slimpatch.config.customVillagerSounds", Config.CUSTOM_VILLAGER_SOUNDS.get(), Config.CUSTOM_VILLAGER_SOUNDS::set, true);
        addBoolean("slimpatch.config.customIllagerSounds", Config.CUSTOM_ILLAGER_SOUNDS.get(), Config.CUSTOM_ILLAGER_SOUNDS::set, true);
        addBoolean("slimpatch.config.villagerNameTag", Config.VILLAGER_NAME_TAG.get(), Config.VILLAGER_NAME_TAG::set, true);
        addBoolean("slimpatch.config.pressRToTalkIndicator", Config.PRESS_R_TO_TALK_INDICATOR.get(), Config.PRESS_R_TO_TALK_INDICATOR::set, true);
    }

    private void buildGameplayRows() {
        // Each addDouble and addInt call passes default, then min, then max; sensitivity resets to
        // 1.0 and is clamped to 0.5..1.5 on save.
        addDouble("slimpatch.config.dialogueCameraSensitivity",
                Config.DIALOGUE_CAMERA_SENSITIVITY.get(), Config.DIALOGUE_CAMERA_SENSITIVITY::set, 1.0D, 0.5D, 1.5D);
        addBoolean("slimpatch.config.invertDialogueCameraX", Config.INVERT_DIALOGUE_CAMERA_X.get(), Config.INVERT_DIALOGUE_CAMERA_X::set, false);
        addBoolean("slimpatch.config.invertDialogueCameraY", Config.INVERT_DIALOGUE_CAMERA_Y.get(), Config.INVERT_DIALOGUE_CAMERA_Y::set, false);
        addBoolean("slimpatch.config.dialogueScreenBlur", Config.DIALOGUE_SCREEN_BLUR.get(), Config.DIALOGUE_SCREEN_BLUR::set, false);
        addBoolean("slimpatch.config.forceFirstPersonInDialogue", Config.FORCE_FIRST_PERSON_IN_DIALOGUE.get(), Config.FORCE_FIRST_PERSON_IN_DIALOGUE::set, false);
        addDouble("slimpatch.config.healthPerGoldenCarrot", Config.HEALTH_PER_GOLDEN_CARROT.get(), Config.HEALTH_PER_GOLDEN_CARROT::set, 5.0D, 0.1D, 100.0D);
        addDouble("slimpatch.config.maxBonusHealth", Config.MAX_BONUS_HEALTH.get(), Config.MAX_BONUS_HEALTH::set, 100.0D, 0.0D, 1000.0D);
        addBoolean("slimpatch.config.replaceVanillaEntities", Config.REPLACE_VANILLA_ENTITIES.get(), Config.REPLACE_VANILLA_ENTITIES::set, true);
    }

    private void buildFamilyRows() {
        addBoolean("slimpatch.config.genderedRelationshipLabels", Config.GENDERED_RELATIONSHIP_LABELS.get(), Config.GENDERED_RELATIONSHIP_LABELS::set, true);
        addBoolean("slimpatch.config.allowMultiplePlayerSpouses", Config.ALLOW_MULTIPLE_PLAYER_SPOUSES.get(), Config.ALLOW_MULTIPLE_PLAYER_SPOUSES::set, true);
        addBoolean("slimpatch.config.spouseCookingEnabled", Config.SPOUSE_COOKING_ENABLED.get(), Config.SPOUSE_COOKING_ENABLED::set, true);
        // The cooldown resets to 24000; saving "500" stores the min 1200, while non-numeric text
        // stores the value the row started with.
        addInt("slimpatch.config.spouseCookingCooldownTicks", Config.SPOUSE_COOKING_COOLDOWN_TICKS.get(), Config.SPOUSE_COOKING_COOLDOWN_TICKS::set, 24000, 1200, 240000);
        addBoolean("slimpatch.config.enableWeddingCutscene", Config.ENABLE_WEDDING_CUTSCENE.get(), Config.ENABLE_WEDDING_CUTSCENE::set, true);
        addBoolean("slimpatch.config.enableFamilyCutscene", Config.ENABLE_FAMILY_CUTSCENE.get(), Config.ENABLE_FAMILY_CUTSCENE::set, true);
        addInt("slimpatch.config.pregnancyDurationTicks", Config.PREGNANCY_DURATION_TICKS.get(), Config.PREGNANCY_DURATION_TICKS::set, 144000, 20, 24000000);
        addBoolean("slimpatch.config.enablePregnancyBelly", Config.ENABLE_PREGNANCY_BELLY.get(), Config.ENABLE_PREGNANCY_BELLY::set, true);
        addBoolean("slimpatch.config.enableHavingChildren", Config.ENABLE_HAVING_CHILDREN.get(), Config.ENABLE_HAVING_CHILDREN::set, true);
        addInt("slimpatch.config.familyCharmMaxChildrenPerPair", Config.FAMILY_CHARM_MAX_CHILDREN_PER_PAIR.get(), Config.FAMILY_CHARM_MAX_CHILDREN_PER_PAIR::set, 3, 1, 20);
        addBoolean("slimpatch.config.enableNaturalFamilySpawns", Config.ENABLE_NATURAL_FAMILY_SPAWNS.get(), Config.ENABLE_NATURAL_FAMILY_SPAWNS::set, true);
        addBoolean("slimpatch.config.enableAging", Config.ENABLE_AGING.get(), Config.ENABLE_AGING::set, true);
        addInt("slimpatch.config.toddlerDurationTicks", Config.TODDLER_DURATION_TICKS.get(), Config.TODDLER_DURATION_TICKS::set, 144000, 20, 24000000);
        addInt("slimpatch.config.childDurationTicks", Config.CHILD_DURATION_TICKS.get(), Config.CHILD_DURATION_TICKS::set, 336000, 20, 24000000);
        addInt("slimpatch.config.teenDurationTicks", Config.TEEN_DURATION_TICKS.get(), Config.TEEN_DURATION_TICKS::set, 336000, 20, 24000000);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the CATEGORY view scrolls its rows; the other views defer to the base handling.
        if (viewMode != ViewMode.CATEGORY) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Only the sign of scrollY counts: a positive value subtracts 24 so rows move down the
        // screen, a negative one adds 24, and the result is clamped to 0..getMaxScroll. At offset
        // 0 an upward scroll gives -24, which clamps back to 0.
        int nextOffset = Math.max(0, Math.min(getMaxScroll(), scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP));
        // The event is consumed only when the offset really changed, so scrolling past either end
        // falls through to the base handler.
        if (nextOffset != scrollOffset) {
            scrollOffset = nextOffset;
            updateRowPositions();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, then each row's label and tooltip, so labels and tooltips sit
        // above the widgets.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        for (OptionRow row : rows) {
            row.renderLabel(guiGraphics, mouseX, mouseY);
            row.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * The frame and title go right over the background, under the widgets that super.render
     * draws next.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        int left = 12;
        int right = width - 12;
        guiGraphics.fill(left, 34, right, 35, 0x80FFFFFF);
        guiGraphics.fill(left, height - 34, right, height - 33, 0x80555555);
        guiGraphics.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);

        if (viewMode == ViewMode.ROOT) {
            // The root view adds a heading 22 pixels above its first button, aligned with that
            // button's left edge.
            guiGraphics.drawString(font, Component.translatable("slimpatch.configuration.common_options"), width / 2 - 100, height / 2 - 32, 0xFFD37F, false);
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from; leaving this way, including through
        // Escape, saves nothing.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Rows push their values through their setters before the specs are saved, so the specs are
     * saved after they hold the edited values; each row type decides what it writes, such as a
     * clamped number or its starting value when the text can't be parsed.
     */
    private void saveAndClose() {
        for (OptionRow row : rows) {
            row.save();
        }

        Config.SPEC.save();
        SlimPatchConfig.SERVER_SPEC.save();
        onClose();
    }

    /**
     * Puts every row back to the value it had when this page was built; nothing is written to the
     * config.
     */
    private void undoCategory() {
        for (OptionRow row : rows) {
            row.undo();
        }
    }

    /**
     * Puts every row to the default passed when it was added, again without writing to the config
     * until Done.
     */
    private void resetCategory() {
        for (OptionRow row : rows) {
            row.reset();
        }
    }

    /**
     * Each add method places a new row right under the previous one, with a tooltip key made of
     * the label key plus ".tooltip".
     */
    private void addBoolean(String translationKey, boolean currentValue, Consumer<Boolean> setter, boolean defaultValue) {
        int top = nextRowTop();
        rows.add(new BooleanRow(Component.translatable(translationKey), tooltipFor(translationKey), top, currentValue, setter, defaultValue));
    }

    private void addInt(String translationKey, int currentValue, Consumer<Integer> setter, int defaultValue, int min, int max) {
        int top = nextRowTop();
        // The int is passed as text for the field, and IntRow parses it back to get its original
        // value.
        rows.add(new IntRow(Component.translatable(translationKey), tooltipFor(translationKey), top, Integer.toString(currentValue), setter, defaultValue, min, max));
    }

    private void addDouble(String translationKey, double currentValue, Consumer<Double> setter, double defaultValue, double min, double max) {
        int top = nextRowTop();
        // Locale.ROOT with %s yields the same text as Double.toString, so 0.5 becomes "0.5", which
        // the DoubleRow constructor parses back.
        rows.add(new DoubleRow(Component.translatable(translationKey), tooltipFor(translationKey), top, String.format(Locale.ROOT, "%s", currentValue), setter, defaultValue, min, max));
    }

    private void addString(String translationKey, String currentValue, Consumer<String> setter, String defaultValue) {
        int top = nextRowTop();
        rows.add(new StringRow(Component.translatable(translationKey), tooltipFor(translationKey), top, currentValue, setter, defaultValue));
    }

    private <T extends Enum<T>> void addEnum(String translationKey, T currentValue, Consumer<T> setter, T defaultValue, T[] values, Function<T, Component> labelFunction) {
        int top = nextRowTop();
        rows.add(new EnumRow<>(Component.translatable(translationKey), tooltipFor(translationKey), top, currentValue, setter, defaultValue, values, labelFunction));
    }

    /**
     * The first row starts at TOP_MARGIN and each later one 2 pixels below the previous bottom, so
     * tops run 48, 74, 100 and so on.
     */
    private int nextRowTop() {
        return rows.isEmpty() ? TOP_MARGIN : rows.get(rows.size() - 1).bottom() + 2;
    }

    private Component tooltipFor(String translationKey) {
        return Component.translatable(translationKey + ".tooltip");
    }

    private void addRowWidgets() {
        for (OptionRow row : rows) {
            row.addWidgets();
        }
    }

    /**
     * Each row derives its screen y as top minus the offset and updates its widget's position and
     * visibility from it.
     */
    private void updateRowPositions() {
        for (OptionRow row : rows) {
            row.updatePosition(scrollOffset);
        }
    }

    /**
     * Scrolling stops once the last row's bottom reaches the footer band. The family page has 15
     * rows whose last bottom is 48 + 14 * 26 + 24 = 436; with a height of 300 the visible limit is
     * 264, so the max offset is 172. Content shorter than the screen gives 0.
     */
    private int getMaxScroll() {
        return Math.max(0, contentHeight - (height - BOTTOM_MARGIN));
    }

    /**
     * A row keeps a fixed content-space top and a screen y that updatePosition recomputes;
     * subclasses own their widget and their unsaved value.
     */
    private abstract class OptionRow {
        protected final Component label;
        protected final Component tooltip;
        protected final int top;
        /**
         * Screen y after scrolling; stays 0 until updatePosition first runs.
         */
        protected int y;

        protected OptionRow(Component label, Component tooltip, int top) {
            this.label = label;
            this.tooltip = tooltip;
            this.top = top;
        }

        /**
         * Every row uses the same height, which nextRowTop, contentHeight and the visibility
         * checks rely on.
         */
        protected int height() {
            return ROW_HEIGHT;
        }

        protected int bottom() {
            return top + height();
        }

        protected abstract void addWidgets();

        protected abstract void updatePosition(int scrollOffset);

        protected abstract void save();

        protected abstract void undo();

        protected abstract void reset();

        protected void renderLabel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
            // Labels are hidden once the row scrolls above the header area or reaches the footer
            // line. This window matches the one used for widget visibility.
            if (y < TOP_MARGIN - 8 || y + ROW_HEIGHT > height - BOTTOM_MARGIN) {
                return;
            }

            guiGraphics.drawString(font, label, 24, y + 6, 0xFFFFFF, false);
        }

        protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
            // Label rows pass a null tooltip, so they never show one.
            if (tooltip == null || y < TOP_MARGIN - 8 || y + ROW_HEIGHT > height - BOTTOM_MARGIN) {
                return;
            }

            // The hover area covers the label column, x 24 to 220, over the full row height.
            if (mouseX >= 24 && mouseX <= 220 && mouseY >= y && mouseY <= y + height()) {
                guiGraphics.renderTooltip(font, tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Label-only row for the mod settings list: it owns no widget, does nothing on save, undo or
     * reset, and draws at its own x.
     */
    private final class CategoryLabelRow extends OptionRow {
        private final int x;

        private CategoryLabelRow(Component label, int top, int x) {
            super(label, null, top);
            this.x = x;
        }

        @Override
        protected void addWidgets() {
        }

        @Override
        protected void updatePosition(int scrollOffset) {
            // The scroll offset is ignored, so these labels stay at their laid-out y.
            y = top;
        }

        @Override
        protected void save() {
        }

        @Override
        protected void undo() {
        }

        @Override
        protected void reset() {
        }

        @Override
        protected void renderLabel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
            // Draws at the row's own x and skips the visibility window of the base label.
            guiGraphics.drawString(font, label, x, y + 6, 0xFFFFFF, false);
        }
    }

    /**
     * Toggle row: value holds the unsaved state shown on the button, originalValue serves Undo and
     * defaultValue serves Reset.
     */
    private final class BooleanRow extends OptionRow {
        private final Button button;
        private final Consumer<Boolean> setter;
        private final boolean originalValue;
        private final boolean defaultValue;
        private boolean value;

        private BooleanRow(Component label, Component tooltip, int top, boolean currentValue, Consumer<Boolean> setter, boolean defaultValue) {
            super(label, tooltip, top);
            this.value = currentValue;
            this.originalValue = currentValue;
            this.setter = setter;
            this.defaultValue = defaultValue;
            // Each click flips the unsaved value and refreshes the text; the config is touched
            // only by save.
            this.button = Button.builder(getButtonText(), button -> {
                value = !value;
                button.setMessage(getButtonText());
            }).bounds(0, 0, 90, 20).build();
        }

        private Component getButtonText() {
            return Component.literal(value ? "ON" : "OFF");
        }

        @Override
        protected void addWidgets() {
            SlimPatchConfigScreen.this.addRenderableWidget(button);
        }

        @Override
        protected void updatePosition(int scrollOffset) {
            y = top - scrollOffset;
            // The 90-wide button ends 24 pixels from the right edge, and sits 2 pixels below the
            // row's y so it is centered in the 24-pixel row.
            button.setX(width - 114);
            button.setY(y + 2);
            // A row is shown only while it ends above the footer line. Off-screen widgets are both
            // hidden and made inactive, so a scrolled-away button can't take clicks meant for the
            // header or the footer buttons.
            button.visible = y >= TOP_MARGIN - 8 && y + ROW_HEIGHT <= height - BOTTOM_MARGIN;
            button.active = button.visible;
        }

        @Override
        protected void save() {
            // Writes the unsaved value through the setter; only saveAndClose calls this.
            setter.accept(value);
        }

        @Override
        protected void undo() {
            // The button text is refreshed by hand because it is not bound to value.
            value = originalValue;
            button.setMessage(getButtonText());
        }

        @Override
        protected void reset() {
            value = defaultValue;
            button.setMessage(getButtonText());
        }
    }

    /**
     * Cycling row for an enum with the same unsaved, original and default scheme as BooleanRow;
     * values gives the order and labelFunction the button text.
     */
    private final class EnumRow<T extends Enum<T>> extends OptionRow {
        private final Button button;
        private final Consumer<T> setter;
        private final T originalValue;
        private final T defaultValue;
        private final T[] values;
        private final Function<T, Component> labelFunction;
        private T value;

        private EnumRow(Component label, Component tooltip, int top, T currentValue, Consumer<T> setter, T defaultValue, T[] values, Function<T, Component> labelFunction) {
            super(label, tooltip, top);
            this.value = currentValue;
            this.originalValue = currentValue;
            this.setter = setter;
            this.defaultValue = defaultValue;
            this.values = values;
            this.labelFunction = labelFunction;
            this.button = Button.builder(getButtonText(), button -> cycle()).bounds(0, 0, 120, 20).build();
        }

        private void cycle() {
            // Starting at 0 means a value not found in values moves to the first entry.
            int nextIndex = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    // The modulo wraps the last entry to the first; with three values, index 2
                    // gives (2 + 1) % 3 = 0.
                    nextIndex = (i + 1) % values.length;
                    break;
                }
            }
            value = values[nextIndex];
            button.setMessage(getButtonText());
        }

        private Component getButtonText() {
            return labelFunction.apply(value);
        }

        @Override
        protected void addWidgets() {
            SlimPatchConfigScreen.this.addRenderableWidget(button);
        }

        @Override
        protected void updatePosition(int scrollOffset) {
            y = top - scrollOffset;
            // The 120-wide button at width - 144 ends at width - 24, the same right edge as the
            // 90-wide widgets.
            button.setX(width - 144);
            button.setY(y + 2);
            button.visible = y >= TOP_MARGIN - 8 && y + ROW_HEIGHT <= height - BOTTOM_MARGIN;
            button.active = button.visible;
        }

        @Override
        protected void save() {
            setter.accept(value);
        }

        @Override
        protected void undo() {
            value = originalValue;
            button.setMessage(getButtonText());
        }

        @Override
        protected void reset() {
            value = defaultValue;
            button.setMessage(getButtonText());
        }
    }

    /**
     * Text field row: the field's text is the unsaved value, while originalValue and defaultValue
     * stay typed so Undo and Reset can write them back as text.
     */
    private abstract class TextRow<T> extends OptionRow {
        protected final EditBox field;
        protected final T originalValue;
        protected final T defaultValue;

        protected TextRow(Component label, Component tooltip, int top, String currentValue, T originalValue, T defaultValue) {
            super(label, tooltip, top);
            this.originalValue = originalValue;
            this.defaultValue = defaultValue;
            // The field starts at 0, 0 and is moved by updatePosition; a null starting text is
            // shown as empty.
            this.field = new EditBox(font, 0, 0, 90, 20, label);
            this.field.setValue(currentValue == null ? "" : currentValue);
            // Text longer than 64 characters can't be typed into the field.
            this.field.setMaxLength(64);
        }

        @Override
        protected void addWidgets() {
            SlimPatchConfigScreen.this.addRenderableWidget(field);
        }

        @Override
        protected void updatePosition(int scrollOffset) {
            y = top - scrollOffset;
            field.setX(width - 114);
            field.setY(y + 2);
            field.visible = y >= TOP_MARGIN - 8 && y + ROW_HEIGHT <= height - BOTTOM_MARGIN;
            // Off-screen fields are hidden and made read-only, the text-field counterpart of the
            // button rows' active flag.
            field.setEditable(field.visible);
        }

        @Override
        protected void undo() {
            // formatValue turns the typed value back into field text; DoubleRow overrides it.
            field.setValue(formatValue(originalValue));
        }

        @Override
        protected void reset() {
            field.setValue(formatValue(defaultValue));
        }

        protected String formatValue(T value) {
            return value == null ? "" : value.toString();
        }
    }

    /**
     * Integer field row that clamps on save and falls back to its original value when the text is
     * not a whole number.
     */
    private final class IntRow extends TextRow<Integer> {
        private final Consumer<Integer> setter;
        private final int min;
        private final int max;

        private IntRow(Component label, Component tooltip, int top, String currentValue, Consumer<Integer> setter, int defaultValue, int min, int max) {
            // currentValue comes from Integer.toString in addInt, so parsing it back gives the
            // original number.
            super(label, tooltip, top, currentValue, Integer.parseInt(currentValue), defaultValue);
            this.setter = setter;
            this.min = min;
            this.max = max;
        }

        @Override
        protected void save() {
            try {
                // Surrounding spaces are trimmed before parsing; "5000" with a max of 2048 saves
                // 2048, and empty or non-numeric text throws and saves the original value instead.
                int value = Integer.parseInt(field.getValue().trim());
                setter.accept(Math.max(min, Math.min(max, value)));
            } catch (NumberFormatException ignored) {
                setter.accept(originalValue);
            }
        }
    }

    private final class DoubleRow extends TextRow<Double> {
        private final Consumer<Double> setter;
        private final double min;
        private final double max;

        private DoubleRow(Component label, Component tooltip, int top, String currentValue, Consumer<Double> setter, double defaultValue, double min, double max) {
            super(label, tooltip, top, currentValue, Double.parseDouble(currentValue), defaultValue);
            this.setter = setter;
            this.min = min;
            this.max = max;
        }

        @Override
        protected void save() {
            try {
                // Same clamp and fallback as IntRow; "200.5" with bounds 0.1..100 saves 100.0, and
                // text such as "abc" saves the original.
                double value = Double.parseDouble(field.getValue().trim());
                setter.accept(Math.max(min, Math.min(max, value)));
            } catch (NumberFormatException ignored) {
                setter.accept(originalValue);
            }
        }

        @Override
        protected String formatValue(Double value) {
            // Keeps Undo and Reset text in the same form as the starting text built in addDouble.
            return value == null ? "" : String.format(Locale.ROOT, "%s", value);
        }
    }

    /**
     * Free-text row with no range check; text that is blank after trimming counts as no entry.
     */
    private final class StringRow extends TextRow<String> {
        private final Consumer<String> setter;

        private StringRow(Component label, Component tooltip, int top, String currentValue, Consumer<String> setter, String defaultValue) {
            super(label, tooltip, top, currentValue, currentValue == null ? "" : currentValue, defaultValue);
            this.setter = setter;
        }

        @Override
        protected void save() {
            String value = field.getValue().trim();
            // Text that is empty after trimming saves the starting text, which is "" when the
            // stored value was null; any other text is saved trimmed.
            setter.accept(value.isEmpty() ? originalValue : value);
        }
    }
}
