/*
 * Every setting is declared as a typed value on one shared builder, and SPEC is built from that
 * builder after the last value. The static fields are initialized top to bottom, so each define
 * adds its entry before SPEC is built, and each translation call labels only the define that
 * follows it. Other code reads the settings through these public fields. The spec applies the
 * bounds of each defineInRange to the stored value when the file is loaded.
 */
package com.renratec.slimpatch;

import com.renratec.slimpatch.config.NewWorldSkinTypeMode;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's main settings. Defaults and ranges match the Reset values of the config screen; the
 * four compatibility switches are not on the screen and default to on. The values are read on the
 * logical server as well as the client, so the spec is registered as a common config.
 */
public final class Config {
    /**
     * Private and used only while the class initializes, and every field below adds its entry to
     * it; a value defined after SPEC would not be part of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Stored in the file by the name of the enum constant, with SELECTION_SCREEN as the default.
     */
    public static final ModConfigSpec.EnumValue<NewWorldSkinTypeMode> NEW_WORLD_SKIN_TYPE = BUILDER
            .translation("slimpatch.config.newWorldSkinType").defineEnum("newWorldSkinType", NewWorldSkinTypeMode.SELECTION_SCREEN);
    public static final ModConfigSpec.BooleanValue CUSTOM_VILLAGER_SKINS = BUILDER
            .translation("slimpatch.config.customVillagerSkins").define("customVillagerSkins", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_ILLAGER_SKINS = BUILDER
            .translation("slimpatch.config.customIllagerSkins").define("customIllagerSkins", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_WITCH_SKIN = BUILDER
            .translation("slimpatch.config.customWitchSkin").define("customWitchSkin", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_PILLAGER_MODEL = BUILDER
            .translation("slimpatch.config.customPillagerModel").define("customPillagerModel", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_VINDICATOR_MODEL = BUILDER
            .translation("slimpatch.config.customVindicatorModel").define("customVindicatorModel", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_EVOKER_MODEL = BUILDER
            .translation("slimpatch.config.customEvokerModel").define("customEvokerModel", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_VILLAGER_SOUNDS = BUILDER
            .translation("slimpatch.config.customVillagerSounds").define("customVillagerSounds", true);
    public static final ModConfigSpec.BooleanValue CUSTOM_ILLAGER_SOUNDS = BUILDER
            .translation("slimpatch.config.customIllagerSounds").define("customIllagerSounds", true);
    public static final ModConfigSpec.BooleanValue VILLAGER_NAME_TAG = BUILDER
            .translation("slimpatch.config.villagerNameTag").define("villagerNameTag", true);
    public static final ModConfigSpec.BooleanValue PRESS_R_TO_TALK_INDICATOR = BUILDER
            .translation("slimpatch.config.pressRToTalkIndicator").define("pressRToTalkIndicator", true);
    /**
     * Bounded to 0.5 through 1.5, with the default of 1.0 in the middle.
     */
    public static final ModConfigSpec.DoubleValue DIALOGUE_CAMERA_SENSITIVITY = BUILDER
            .translation("slimpatch.config.dialogueCameraSensitivity").defineInRange("dialogueCameraSensitivity", 1.0D, 0.5D, 1.5D);
    public static final ModConfigSpec.BooleanValue INVERT_DIALOGUE_CAMERA_X = BUILDER
            .translation("slimpatch.config.invertDialogueCameraX").define("invertDialogueCameraX", false);
    public static final ModConfigSpec.BooleanValue INVERT_DIALOGUE_CAMERA_Y = BUILDER
            .translation("slimpatch.config.invertDialogueCameraY").define("invertDialogueCameraY", false);
    public static final ModConfigSpec.BooleanValue DIALOGUE_SCREEN_BLUR = BUILDER
            .translation("slimpatch.config.dialogueScreenBlur").define("dialogueScreenBlur", false);
    public static final ModConfigSpec.BooleanValue FORCE_FIRST_PERSON_IN_DIALOGUE = BUILDER
            .translation("slimpatch.config.forceFirstPersonInDialogue").define("forceFirstPersonInDialogue", false);
    /**
     * The floor is 0.1 rather than zero, so this value can never be zero or negative.
     */
    public static final ModConfigSpec.DoubleValue HEALTH_PER_GOLDEN_CARROT = BUILDER
            .translation("slimpatch.config.healthPerGoldenCarrot").defineInRange("healthPerGoldenCarrot", 5.0D, 0.1D, 100.0D);
    /**
     * Unlike the per-carrot amount, this value may be set to exactly 0.0, with an upper bound of
     * 1000.0.
     */
    public static final ModConfigSpec.DoubleValue MAX_BONUS_HEALTH = BUILDER
            .translation("slimpatch.config.maxBonusHealth").defineInRange("maxBonusHealth", 100.0D, 0.0D, 1000.0D);
    public static final ModConfigSpec.BooleanValue REPLACE_VANILLA_ENTITIES = BUILDER
            .translation("slimpatch.config.replaceVanillaEntities").define("replaceVanillaEntities", true);
    public static final ModConfigSpec.BooleanValue GENDERED_RELATIONSHIP_LABELS = BUILDER
            .translation("slimpatch.config.genderedRelationshipLabels").define("genderedRelationshipLabels", true);
    public static final ModConfigSpec.BooleanValue ALLOW_MULTIPLE_PLAYER_SPOUSES = BUILDER
            .translation("slimpatch.config.allowMultiplePlayerSpouses").define("allowMultiplePlayerSpouses", true);
    public static final ModConfigSpec.BooleanValue SPOUSE_COOKING_ENABLED = BUILDER
            .translation("slimpatch.config.spouseCookingEnabled").define("spouseCookingEnabled", true);
    /**
     * Measured in game ticks at 20 per second: the default of 24000 is one in-game day, the
     * minimum of 1200 is one minute and the maximum of 240000 is ten days.
     */
    public static final ModConfigSpec.IntValue SPOUSE_COOKING_COOLDOWN_TICKS = BUILDER
            .translation("slimpatch.config.spouseCookingCooldownTicks").defineInRange("spouseCookingCooldownTicks", 24000, 1200, 240000);
    public static final ModConfigSpec.BooleanValue ENABLE_WEDDING_CUTSCENE = BUILDER
            .translation("slimpatch.config.enableWeddingCutscene").define("enableWeddingCutscene", true);
    public static final ModConfigSpec.BooleanValue ENABLE_FAMILY_CUTSCENE = BUILDER
            .translation("slimpatch.config.enableFamilyCutscene").define("enableFamilyCutscene", true);
    /**
     * Also in ticks: the default of 144000 is six in-game days, the minimum of 20 is one second
     * and the maximum of 24000000 is a thousand days.
     */
    public static final ModConfigSpec.IntValue PREGNANCY_DURATION_TICKS = BUILDER
            .translation("slimpatch.config.pregnancyDurationTicks").defineInRange("pregnancyDurationTicks", 144000, 20, 24000000);
    public static final ModConfigSpec.BooleanValue ENABLE_PREGNANCY_BELLY = BUILDER
            .translation("slimpatch.config.enablePregnancyBelly").define("enablePregnancyBelly", true);
    public static final ModConfigSpec.BooleanValue ENABLE_HAVING_CHILDREN = BUILDER
            .translation("slimpatch.config.enableHavingChildren").define("enableHavingChildren", true);
    /**
     * At least one child is always allowed and at most 20, with 3 as the default.
     */
    public static final ModConfigSpec.IntValue FAMILY_CHARM_MAX_CHILDREN_PER_PAIR = BUILDER
            .translation("slimpatch.config.familyCharmMaxChildrenPerPair").defineInRange("familyCharmMaxChildrenPerPair", 3, 1, 20);
    public static final ModConfigSpec.BooleanValue ENABLE_NATURAL_FAMILY_SPAWNS = BUILDER
            .translation("slimpatch.config.enableNaturalFamilySpawns").define("enableNaturalFamilySpawns", true);
    public static final ModConfigSpec.BooleanValue ENABLE_AGING = BUILDER
            .translation("slimpatch.config.enableAging").define("enableAging", true);
    /**
     * The three stage lengths share the bounds of 20 to 24000000 ticks; the defaults are 144000
     * (six days) here and 336000 (fourteen days) for each of the next two.
     */
    public static final ModConfigSpec.IntValue TODDLER_DURATION_TICKS = BUILDER
            .translation("slimpatch.config.toddlerDurationTicks").defineInRange("toddlerDurationTicks", 144000, 20, 24000000);
    public static final ModConfigSpec.IntValue CHILD_DURATION_TICKS = BUILDER
            .translation("slimpatch.config.childDurationTicks").defineInRange("childDurationTicks", 336000, 20, 24000000);
    public static final ModConfigSpec.IntValue TEEN_DURATION_TICKS = BUILDER
            .translation("slimpatch.config.teenDurationTicks").defineInRange("teenDurationTicks", 336000, 20, 24000000);
    public static final ModConfigSpec.BooleanValue ENABLE_ACCESSORIES_COMPATIBILITY = BUILDER
            .translation("slimpatch.config.enableAccessoriesCompatibility").define("enableAccessoriesCompatibility", true);
    public static final ModConfigSpec.BooleanValue ENABLE_CURIOS_COMPATIBILITY = BUILDER
            .translation("slimpatch.config.enableCuriosCompatibility").define("enableCuriosCompatibility", true);
    public static final ModConfigSpec.BooleanValue ENABLE_EASY_VILLAGERS_COMPATIBILITY = BUILDER
            .translation("slimpatch.config.enableEasyVillagersCompatibility").define("enableEasyVillagersCompatibility", true);
    public static final ModConfigSpec.BooleanValue GUARD_VILLAGERS_VISUAL_COMPAT = BUILDER
            .translation("slimpatch.config.guardVillagersVisualCompat").define("guardVillagersVisualCompat", true);

    /**
     * Built only after all the fields above are initialized; the entry point registers it as a
     * common config.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The class only holds static values, so it is never instantiated.
     */
    private Config() {
    }
}
