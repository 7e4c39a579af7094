/*
 * Extends the vanilla villager with a skin, a personality, friendship and golden (romance) scores,
 * marriage and family links, player commands, combat timers and a 27-slot equipment inventory.
 * Values the client needs sit in synced entity-data slots. Each setter also writes its value to
 * the entity's persistent-data tag. UUID links are kept in plain fields backed by that tag.
 * Interactions enter through mobInteract, which hands held items to the divorce, ring, flower,
 * charm and gift handlers before falling back to vanilla. Dialogue outcomes go through
 * applyRelationshipChange, which updates global or per-player scores and sends the new values to
 * that player. Saving goes through savePersistentFields and loading replays the tag through the
 * setters in loadPersistentFields; conversion to a zombie stashes the same data, and tick restores
 * a stash on the first server tick.
 */
package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.dialogue.DialogueGoal;
import com.renratec.slimpatch.dialogue.DialogueManager;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;
import com.renratec.slimpatch.item.ModItems;
import com.renratec.slimpatch.memory.CuredVillagerMemory;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.OpenDivorceConfirmationScreenPacket;
import com.renratec.slimpatch.network.OpenMarriageProposalScreenPacket;
import com.renratec.slimpatch.network.RelationshipSyncPacket;
import com.renratec.slimpatch.network.StartWeddingCutscenePacket;
import com.renratec.slimpatch.sounds.HumanVillagerSounds;
import com.renratec.slimpatch.util.SkinPathHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Subclasses supply only gender, skin count, a random name and a per-tick hook. Everything else,
 * including the CommandableVillager, VillagerEquipmentHolder and FamilyVillager accessors, lives
 * here so other handlers can work on any subclass through those interfaces.
 */
public abstract class AbstractRomanceVillagerEntity extends Villager implements CommandableVillager, VillagerEquipmentHolder, FamilyVillager {
    /**
     * Squared distance compared against distanceToSqr: 64 means an owner within 8 blocks can have
     * the villager's stare at them cleared.
     */
    private static final double RELAXED_OWNER_LOOK_SUPPRESS_DISTANCE_SQR = 64.0;
    /**
     * Squared distance of 4 blocks. Inside it the stare is cleared even when the owner is walking
     * away.
     */
    private static final double RELAXED_OWNER_LOOK_NEAR_DISTANCE_SQR = 16.0;
    /**
     * Minimum squared horizontal speed per tick (0.1 blocks per tick) before the owner counts as
     * moving at all.
     */
    private static final double RELAXED_OWNER_LOOK_MOVE_AWAY_SPEED_SQR = 0.01;
    /**
     * Minimum speed along the villager-to-owner direction, in blocks per tick, for the owner to
     * count as clearly walking away.
     */
    private static final double RELAXED_OWNER_LOOK_MOVE_AWAY_DOT = 0.08;
    /**
     * Dialogue cooldowns in milliseconds, for example Joke is 120 000 ms, or 2 minutes. Options
     * missing from the map use 20 000 ms in both applyRelationshipChange and
     * getCooldownsForClient. Lookups are case-sensitive, unlike the equalsIgnoreCase checks on
     * Flirt and Mean.
     */
    private static final Map<String, Long> OPTION_COOLDOWNS = Map.of(
        "Friendly", 60_000L, "Mean", 30_000L, "Joke", 120_000L, "Flirt", 180_000L
    );

    /**
     * Skin indices are 1-based. The default 0 is out of range, so getSkinIndex callers and
     * onSyncedDataUpdated replace it with a real skin.
     */
    protected static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<String> DATA_PERSONALITY = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    /**
     * Friendship score, kept in 0..5 by setRelationship. 5.0 is the level giveGiftToPlayer
     * requires.
     */
    protected static final EntityDataAccessor<Float> DATA_RELATIONSHIP = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Boolean> DATA_HAS_QUEST = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<String> DATA_QUEST_ID = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    /**
     * Custom skin path and the raw text last entered for it. An empty string means none, and the
     * setters remove the persistent key instead of storing an empty value.
     */
    protected static final EntityDataAccessor<String> DATA_CUSTOM_SKIN_PATH = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_SAVED_SKIN_INPUT = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    /**
     * Visual height and width, kept in 50..150 by their setters, with 100 as the default on spawn
     * and on load.
     */
    protected static final EntityDataAccessor<Integer> DATA_HEIGHT = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> DATA_WIDTH = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as enum names. Names that fail valueOf read back as NONE in getCommandState.
     */
    protected static final EntityDataAccessor<String> DATA_COMMAND_STATE = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<Boolean> DATA_HAS_HOME = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Owner UUID as a string, with "" standing for null. onSyncedDataUpdated parses it back into
     * commandOwnerUuid.
     */
    protected static final EntityDataAccessor<String> DATA_COMMAND_OWNER_UUID = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_COMMAND_OWNER_NAME = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_COMBAT_MODE = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_FOLLOW_MODE = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<Boolean> DATA_HIDE_ARMOR = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> DATA_MUTED = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Golden score for the romance track. When it falls to zero while DATING,
     * setGoldenRelationship reverts the stage to FRIENDSHIP.
     */
    protected static final EntityDataAccessor<Float> DATA_GOLDEN_RELATIONSHIP = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.FLOAT);
    protected static final EntityDataAccessor<String> DATA_SPOUSE_PLAYER_NAME = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_FORMER_SPOUSE_PLAYER_NAME = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_AGE_STAGE = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<String> DATA_RELATIONSHIP_STAGE = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);
    protected static final EntityDataAccessor<Boolean> DATA_EXPECTING_CHILD = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> DATA_BORN_FROM_FAMILY_SYSTEM = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Parent player UUID as a string, with "" standing for null. It is the only family UUID
     * mirrored into synced data.
     */
    protected static final EntityDataAccessor<String> DATA_PARENT_PLAYER_UUID = SynchedEntityData.defineId(AbstractRomanceVillagerEntity.class, EntityDataSerializers.STRING);

    /**
     * Cache of the synced command state, refreshed by onSyncedDataUpdated. getCommandState reads
     * the slot, not this field.
     */
    private VillagerCommandState commandState = VillagerCommandState.NONE;
    /**
     * Player the current command refers to. suppressRelaxedOwnerLookTarget treats this player as
     * the owner. The field is not synced and this class's setter does not persist it.
     */
    private UUID commandTargetUuid;
    private UUID commandOwnerUuid;
    /**
     * Marriage and family UUIDs live in plain fields. Each setter writes the value to persistent
     * data, but only parentPlayerUuid is also synced to clients.
     */
    private UUID spousePlayerUuid;
    private UUID formerSpousePlayerUuid;
    private UUID spouseVillagerUuid;
    private UUID expectingParentPlayerUuid;
    private UUID expectingOtherParentVillagerUuid;
    private UUID parentPlayerUuid;
    private UUID parentVillagerUuid;
    private UUID parentVillager2Uuid;
    private UUID familyOwnerPlayerUuid;
    private UUID naturalFamilyGroupId;
    /**
     * Stay position and anchor are plain fields set by command code. No setter here persists them.
     */
    private BlockPos stayPos;
    private Vec3 stayAnchorPos;
    /**
     * homePos and homeDimension only make sense together. hasHome reads a synced flag that setHome
     * sets only when both are non-null.
     */
    private BlockPos homePos;
    private ResourceKey<Level> homeDimension;
    /**
     * Position captured when a dialogue begins. customServerAiStep holds the villager there and
     * resets the field to null as soon as no dialogue is running.
     */
    private Vec3 dialogueHoldPos;
    private long lastCommandTeleportTick;
    /**
     * Combat bookkeeping in ticks, used by the combat and command handlers through the interface
     * accessors. None of it is saved by savePersistentFields.
     */
    private int combatLockTicks;
    private int lastDamageTick;
    private int lastAggressiveScanTick;
    private int lastBowAttackTick;
    /**
     * Bow and crossbow charge starts begin at -1 instead of 0, a value tickCount never takes.
     */
    private int bowChargeStartTick = -1;
    private int lastCrossbowAttackTick;
    private int crossbowChargeStartTick = -1;
    private int lastShieldBlockTick;
    private int shieldRaiseUntilTick;
    /**
     * Bonus health and base max health are clamped to zero or more by their setters and saved
     * under SlimPatchBonusHealth and SlimPatchBaseMaxHealth.
     */
    private float bonusHealth;
    private double baseMaxHealth;
    /**
     * Extra 27-slot inventory, saved as EquipmentInventory and emptied onto the ground on death.
     */
    private final SimpleContainer equipmentInventory = new SimpleContainer(27);
    /**
     * Item the main hand should hold. syncPersistentMainHand copies it back into the hand on every
     * server tick, so a main-hand item that differs from it is replaced. The getter and setter
     * copy the stack, so callers never share the stored instance.
     */
    private ItemStack persistentMainHandItem = ItemStack.EMPTY;

    protected AbstractRomanceVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Only an exact, case-sensitive "female" selects the female sounds. Any other value gives male
     * sounds. The value is also passed to SkinPathHelper.getSkin and stored as slimpatch_gender.
     */
    protected abstract String villagerGender();

    /**
     * Random skins come from nextInt(skinCount()) + 1, giving 1..skinCount(), so the count must be
     * positive.
     */
    protected abstract int skinCount();

    /**
     * Used by finalizeSpawn only when the villager has no custom name yet.
     */
    protected abstract String randomName();

    /**
     * Called on every server tick after vanilla ticking, alongside the aging, cooking and healing
     * handlers.
     */
    protected abstract void tickGenderSpecific();

    /**
     * Each voice getter chooses the female or male variant with the same check on
     * villagerGender().
     */
    protected SoundEvent clickSound() {
        return "female".equals(this.villagerGender()) ? HumanVillagerSounds.femaleClick() : HumanVillagerSounds.maleClick();
    }

    protected SoundEvent hurtVoice() {
        return "female".equals(this.villagerGender()) ? HumanVillagerSounds.femaleHurt() : HumanVillagerSounds.maleHurt();
    }

    protected SoundEvent deathVoice() {
        return "female".equals(this.villagerGender()) ? HumanVillagerSounds.femaleDeath() : HumanVillagerSounds.maleDeath();
    }

    protected SoundEvent positiveReactionSound() {
        return "female".equals(this.villagerGender())
                ? HumanVillagerSounds.femaleReactionPositive()
                : HumanVillagerSounds.maleReactionPositive();
    }

    protected SoundEvent negativeReactionSound() {
        return "female".equals(this.villagerGender())
                ? HumanVillagerSounds.femaleReactionNegative()
                : HumanVillagerSounds.maleReactionNegative();
    }

    /**
     * These defaults are what clients see before any setter runs. Relationship 0.5 and size 100
     * match the load fallbacks. Skin 0 is replaced later by a random in-range skin.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_PERSONALITY, VillagerPersonality.FRIENDLY.name());
        builder.define(DATA_RELATIONSHIP, 0.5F);
        builder.define(DATA_HAS_QUEST, false);
        builder.define(DATA_QUEST_ID, "");
        builder.define(DATA_CUSTOM_SKIN_PATH, "");
        builder.define(DATA_SAVED_SKIN_INPUT, "");
        builder.define(DATA_HEIGHT, 100);
        builder.define(DATA_WIDTH, 100);
        builder.define(DATA_COMMAND_STATE, VillagerCommandState.NONE.name());
        builder.define(DATA_HAS_HOME, false);
        builder.define(DATA_COMMAND_OWNER_UUID, "");
        builder.define(DATA_COMMAND_OWNER_NAME, "");
        builder.define(DATA_COMBAT_MODE, VillagerCombatMode.AGGRESSIVE.name());
        builder.define(DATA_FOLLOW_MODE, VillagerFollowMode.CLOSE.name());
        builder.define(DATA_HIDE_ARMOR, false);
        builder.define(DATA_MUTED, false);
        builder.define(DATA_GOLDEN_RELATIONSHIP, 0.0F);
        builder.define(DATA_SPOUSE_PLAYER_NAME, "");
        builder.define(DATA_FORMER_SPOUSE_PLAYER_NAME, "");
        builder.define(DATA_AGE_STAGE, VillagerAgeStage.ADULT.name());
        builder.define(DATA_RELATIONSHIP_STAGE, VillagerRelationshipStage.FRIENDSHIP.name());
        builder.define(DATA_EXPECTING_CHILD, false);
        builder.define(DATA_BORN_FROM_FAMILY_SYSTEM, false);
        builder.define(DATA_PARENT_PLAYER_UUID, "");
    }

    /**
     * The index is not range-checked. Callers such as getSkinTexture and onSyncedDataUpdated
     * replace out-of-range values.
     */
    public void setSkinIndex(int index) {
        this.entityData.set(DATA_SKIN, index);
        this.getPersistentData().putInt("slimpatch_skin", index);
    }

    public int getSkinIndex() { return this.entityData.get(DATA_SKIN); }

    /**
     * Unknown personality names fall back to FRIENDLY instead of throwing.
     */
    public VillagerPersonality getPersonality() {
        try { return VillagerPersonality.valueOf(this.entityData.get(DATA_PERSONALITY)); }
        catch (IllegalArgumentException ignored) { return VillagerPersonality.FRIENDLY; }
    }

    /**
     * The value stored may differ from the argument, because
     * VillagerFamilyData.sanitizePersonality decides first. Both the slot and
     * slimpatch_personality receive the sanitised name.
     */
    public void setPersonality(VillagerPersonality personality) {
        VillagerPersonality safePersonality = VillagerFamilyData.sanitizePersonality(this, personality);
        this.entityData.set(DATA_PERSONALITY, safePersonality.name());
        this.getPersistentData().putString("slimpatch_personality", safePersonality.name());
    }

    public float getRelationship() { return this.entityData.get(DATA_RELATIONSHIP); }

    /**
     * Values are clamped before storing. For example, 4.8 + 0.5 stores 5.0 and 0.2 - 0.5 stores
     * 0.0, and callers that need the result read it back.
     */
    public void setRelationship(float relationship) {
        float clamped = Math.max(0.0F, Math.min(5.0F, relationship));
        this.entityData.set(DATA_RELATIONSHIP, clamped);
        this.getPersistentData().putFloat("slimpatch_relationship", clamped);
    }

    public boolean hasQuest() { return this.entityData.get(DATA_HAS_QUEST); }

    public void setHasQuest(boolean hasQuest) {
        this.entityData.set(DATA_HAS_QUEST, hasQuest);
        this.getPersistentData().putBoolean("HasQuest", hasQuest);
    }

    public String getQuestId() { return this.entityData.get(DATA_QUEST_ID); }

    /**
     * Null and empty both clear the quest id. The persistent key is removed instead of holding an
     * empty string.
     */
    public void setQuestId(String id) {
        String questId = id == null ? "" : id;
        this.entityData.set(DATA_QUEST_ID, questId);
        if (questId.isEmpty()) {
            this.getPersistentData().remove("QuestId");
        } else {
            this.getPersistentData().putString("QuestId", questId);
        }
    }

    public String getCustomSkinPath() { return this.entityData.get(DATA_CUSTOM_SKIN_PATH); }

    public void setCustomSkinPath(String path) {
        String skinPath = path == null ? "" : path;
        this.entityData.set(DATA_CUSTOM_SKIN_PATH, skinPath);
        if (skinPath.isEmpty()) {
            this.getPersistentData().remove("CustomSkinPath");
        } else {
            this.getPersistentData().putString("CustomSkinPath", skinPath);
        }
    }

    public String getSavedSkinInput() { return this.entityData.get(DATA_SAVED_SKIN_INPUT); }

    public void setSavedSkinInput(String input) {
        String skinInput = input == null ? "" : input;
        this.entityData.set(DATA_SAVED_SKIN_INPUT, skinInput);
        if (skinInput.isEmpty()) {
            this.getPersistentData().remove("SavedSkinInput");
        } else {
            this.getPersistentData().putString("SavedSkinInput", skinInput);
        }
    }

    public int getVisualHeight() { return this.entityData.get(DATA_HEIGHT); }

    /**
     * Clamped to 50..150, so 40 becomes 50 and 200 becomes 150. setVisualWidth applies the same
     * range.
     */
    public void setVisualHeight(int value) {
        int clamped = Math.max(50, Math.min(150, value));
        this.entityData.set(DATA_HEIGHT, clamped);
        this.getPersistentData().putInt("Height", clamped);
    }

    public int getVisualWidth() { return this.entityData.get(DATA_WIDTH); }

    public void setVisualWidth(int value) {
        int clamped = Math.max(50, Math.min(150, value));
        this.entityData.set(DATA_WIDTH, clamped);
        this.getPersistentData().putInt("Width", clamped);
    }

    /**
     * Resolution order is: custom path as a resource location, then as a file on disk, then the
     * numbered skin. The persistent CustomSkinPath key is used when the synced slot is empty.
     */
    public ResourceLocation getSkinTexture() {
        CompoundTag data = this.getPersistentData();
        String customSkinPath = this.getCustomSkinPath();
        if (customSkinPath.isEmpty() && data.contains("CustomSkinPath")) {
            customSkinPath = data.getString("CustomSkinPath");
        }

        if (!customSkinPath.isEmpty()) {
            // A path that parses as a resource location and names no file on disk is used
            // directly. Otherwise it is tried as a file on disk. If both fail, the numbered skin
            // is used.
            ResourceLocation internalSkin = ResourceLocation.tryParse(customSkinPath);
            if (internalSkin != null && !new File(customSkinPath).isFile()) {
                return internalSkin;
            }

            File customFile = new File(customSkinPath);
            if (customFile.exists() && customFile.isFile()) {
                // The entity's UUID is passed with the file. A null result falls through to the
                // numbered skin below.
                ResourceLocation loaded = SkinPathHelper.loadExternalSkinTexture(this.getUUID(), customFile);
                if (loaded != null) {
                    return loaded;
                }
            }
        }

        int skinIndex = this.getSkinIndex();
        // An out-of-range index, such as the default 0 or skinCount() + 1, is replaced here.
        if (skinIndex <= 0 || skinIndex > this.skinCount()) {
            // A persistent slimpatch_skin value is taken as stored. Without one, a random skin in
            // 1..skinCount() is picked. setSkinIndex writes it back, so later calls reuse the same
            // choice.
            skinIndex = data.contains("slimpatch_skin") ? data.getInt("slimpatch_skin") : this.getRandom().nextInt(this.skinCount()) + 1;
            this.setSkinIndex(skinIndex);
        }

        return SkinPathHelper.getSkin(this.villagerGender(), skinIndex, this.level());
    }

    @Override
    public VillagerCombatMode getCombatMode() {
        return VillagerCombatMode.fromName(this.entityData.get(DATA_COMBAT_MODE));
    }

    /**
     * Null falls back to the same defaults as defineSynchedData: AGGRESSIVE here and CLOSE for the
     * follow mode.
     */
    @Override
    public void setCombatMode(VillagerCombatMode combatMode) {
        VillagerCombatMode safeCombatMode = combatMode == null ? VillagerCombatMode.AGGRESSIVE : combatMode;
        this.entityData.set(DATA_COMBAT_MODE, safeCombatMode.name());
        this.getPersistentData().putString("SlimPatchCombatMode", safeCombatMode.name());
    }

    @Override
    public VillagerFollowMode getFollowMode() {
        return VillagerFollowMode.fromName(this.entityData.get(DATA_FOLLOW_MODE));
    }

    @Override
    public void setFollowMode(VillagerFollowMode followMode) {
        VillagerFollowMode safeFollowMode = followMode == null ? VillagerFollowMode.CLOSE : followMode;
        this.entityData.set(DATA_FOLLOW_MODE, safeFollowMode.name());
        this.getPersistentData().putString("SlimPatchFollowMode", safeFollowMode.name());
    }

    @Override
    public boolean isArmorHidden() {
        return this.entityData.get(DATA_HIDE_ARMOR);
    }

    @Override
    public void setArmorHidden(boolean hideArmor) {
        this.entityData.set(DATA_HIDE_ARMOR, hideArmor);
        this.getPersistentData().putBoolean("SlimPatchHideArmor", hideArmor);
    }

    @Override
    public boolean isMuted() {
        return this.entityData.get(DATA_MUTED);
    }

    @Override
    public void setMuted(boolean muted) {
        this.entityData.set(DATA_MUTED, muted);
        this.getPersistentData().putBoolean("SlimPatchMuted", muted);
    }

    @Override
    public float getGoldenRelationship() {
        return this.entityData.get(DATA_GOLDEN_RELATIONSHIP);
    }

    /**
     * Clamping is left to VillagerFamilyData. A result of zero or less while DATING sends the
     * stage back to FRIENDSHIP. MARRIED is not checked, so it stays.
     */
    @Override
    public void setGoldenRelationship(float goldenRelationship) {
        float clamped = VillagerFamilyData.clampGoldenRelationship(goldenRelationship);
        this.entityData.set(DATA_GOLDEN_RELATIONSHIP, clamped);
        this.getPersistentData().putFloat("SlimPatchGoldenRelationship", clamped);
        if (clamped <= 0.0F && this.getRelationshipStage() == VillagerRelationshipStage.DATING) {
            this.setRelationshipStage(VillagerRelationshipStage.FRIENDSHIP);
        }
    }

    @Override
    public UUID getSpousePlayerUuid() {
        return this.spousePlayerUuid;
    }

    /**
     * The spouse UUID is not synced. Clients learn about the marriage through
     * DATA_SPOUSE_PLAYER_NAME and the relationship stage instead.
     */
    @Override
    public void setSpousePlayerUuid(UUID spousePlayerUuid) {
        this.spousePlayerUuid = spousePlayerUuid;
        VillagerFamilyData.writeSpousePlayerUuid(this.getPersistentData(), spousePlayerUuid);
    }

    @Override
    public String getSpousePlayerName() {
        return this.entityData.get(DATA_SPOUSE_PLAYER_NAME);
    }

    /**
     * Null is stored as "". writeOptionalString decides how the empty name appears in persistent
     * data.
     */
    @Override
    public void setSpousePlayerName(String spousePlayerName) {
        String safeName = spousePlayerName == null ? "" : spousePlayerName;
        this.entityData.set(DATA_SPOUSE_PLAYER_NAME, safeName);
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchSpousePlayerName", safeName);
    }

    @Override
    public UUID getFormerSpousePlayerUuid() {
        return this.formerSpousePlayerUuid;
    }

    @Override
    public void setFormerSpousePlayerUuid(UUID formerSpousePlayerUuid) {
        this.formerSpousePlayerUuid = formerSpousePlayerUuid;
        VillagerFamilyData.writeFormerSpousePlayerUuid(this.getPersistentData(), formerSpousePlayerUuid);
    }

    @Override
    public String getFormerSpousePlayerName() {
        return this.entityData.get(DATA_FORMER_SPOUSE_PLAYER_NAME);
    }

    @Override
    public void setFormerSpousePlayerName(String formerSpousePlayerName) {
        String safeName = formerSpousePlayerName == null ? "" : formerSpousePlayerName;
        this.entityData.set(DATA_FORMER_SPOUSE_PLAYER_NAME, safeName);
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchFormerSpousePlayerName", safeName);
    }

    @Override
    public UUID getSpouseVillagerUuid() {
        return this.spouseVillagerUuid;
    }

    @Override
    public void setSpouseVillagerUuid(UUID spouseVillagerUuid) {
        this.spouseVillagerUuid = spouseVillagerUuid;
        VillagerFamilyData.writeSpouseVillagerUuid(this.getPersistentData(), spouseVillagerUuid);
    }

    /**
     * Spouse villager names exist only in persistent data, with no field or synced slot.
     */
    @Override
    public String getSpouseVillagerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchSpouseVillagerName");
    }

    @Override
    public void setSpouseVillagerName(String spouseVillagerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchSpouseVillagerName", spouseVillagerName);
    }

    @Override
    public VillagerRelationshipStage getRelationshipStage() {
        return VillagerFamilyData.parseRelationshipStage(this.entityData.get(DATA_RELATIONSHIP_STAGE));
    }

    @Override
    public void setRelationshipStage(VillagerRelationshipStage relationshipStage) {
        VillagerRelationshipStage safeStage = relationshipStage == null ? VillagerRelationshipStage.FRIENDSHIP : relationshipStage;
        this.entityData.set(DATA_RELATIONSHIP_STAGE, safeStage.name());
        this.getPersistentData().putString("SlimPatchRelationshipStage", safeStage.name());
    }

    @Override
    public VillagerAgeStage getAgeStage() {
        return VillagerFamilyData.parseAgeStage(this.entityData.get(DATA_AGE_STAGE));
    }

    /**
     * Besides storing the stage, this resizes the hitbox, may downgrade a ROMANTIC personality,
     * and on the server reports the change to the family tree. loadPersistentFields calls it as
     * well, so the tracker is also notified on every server-side load.
     */
    @Override
    public void setAgeStage(VillagerAgeStage ageStage) {
        VillagerAgeStage safeAgeStage = ageStage == null ? VillagerAgeStage.ADULT : ageStage;
        this.entityData.set(DATA_AGE_STAGE, safeAgeStage.name());
        this.getPersistentData().putString("SlimPatchAgeStage", safeAgeStage.name());
        // getDefaultDimensions reads getAgeStage, so this must come after the slot update to pick
        // up the new stage's size.
        this.refreshDimensions();
        // When VillagerFamilyData rules out romance for the new stage, a ROMANTIC personality
        // becomes FRIENDLY.
        if (!VillagerFamilyData.canHaveRomanticPersonality(this) && this.getPersonality() == VillagerPersonality.ROMANTIC) {
            this.setPersonality(VillagerPersonality.FRIENDLY);
        }
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            FamilyTreeTracker.onVillagerAgeStageChanged(
                    serverLevel.getServer(),
                    this
            );
        }
    }

    @Override
    public long getAgeStageStartedAt() {
        return this.getPersistentData().contains("SlimPatchAgeStageStartedAt") ? this.getPersistentData().getLong("SlimPatchAgeStageStartedAt") : 0L;
    }

    /**
     * Zero or a negative value removes the key, so the getter's 0 means unset. setNextAgeStageAt,
     * setExpectingStartedAt and setExpectingEndsAt follow the same rule.
     */
    @Override
    public void setAgeStageStartedAt(long ageStageStartedAt) {
        if (ageStageStartedAt <= 0L) {
            this.getPersistentData().remove("SlimPatchAgeStageStartedAt");
        } else {
            this.getPersistentData().putLong("SlimPatchAgeStageStartedAt", ageStageStartedAt);
        }
    }

    @Override
    public long getNextAgeStageAt() {
        return this.getPersistentData().contains("SlimPatchNextAgeStageAt") ? this.getPersistentData().getLong("SlimPatchNextAgeStageAt") : 0L;
    }

    @Override
    public void setNextAgeStageAt(long nextAgeStageAt) {
        if (nextAgeStageAt <= 0L) {
            this.getPersistentData().remove("SlimPatchNextAgeStageAt");
        } else {
            this.getPersistentData().putLong("SlimPatchNextAgeStageAt", nextAgeStageAt);
        }
    }

    @Override
    public boolean isExpectingChild() {
        return this.entityData.get(DATA_EXPECTING_CHILD);
    }

    /**
     * Clearing the flag also wipes every pregnancy detail: both parent links, their names, the
     * forced gender and both timestamps. loadPersistentFields therefore calls this before
     * restoring those details, so the details are not erased after they load.
     */
    @Override
    public void setExpectingChild(boolean expectingChild) {
        this.entityData.set(DATA_EXPECTING_CHILD, expectingChild);
        this.getPersistentData().putBoolean("SlimPatchExpectingChild", expectingChild);
        if (!expectingChild) {
            this.setExpectingParentPlayerUuid(null);
            this.setExpectingParentPlayerName("");
            this.setExpectingOtherParentVillagerUuid(null);
            this.setExpectingOtherParentVillagerName("");
            this.setForcedBabyGender("");
            this.setExpectingStartedAt(0L);
            this.setExpectingEndsAt(0L);
        }
    }

    @Override
    public UUID getExpectingParentPlayerUuid() {
        return this.expectingParentPlayerUuid;
    }

    @Override
    public void setExpectingParentPlayerUuid(UUID expectingParentPlayerUuid) {
        this.expectingParentPlayerUuid = expectingParentPlayerUuid;
        VillagerFamilyData.writeExpectingParentPlayerUuid(this.getPersistentData(), expectingParentPlayerUuid);
    }

    @Override
    public String getExpectingParentPlayerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchExpectingParentPlayerName");
    }

    @Override
    public void setExpectingParentPlayerName(String expectingParentPlayerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchExpectingParentPlayerName", expectingParentPlayerName);
    }

    @Override
    public UUID getExpectingOtherParentVillagerUuid() {
        return this.expectingOtherParentVillagerUuid;
    }

    @Override
    public void setExpectingOtherParentVillagerUuid(UUID expectingOtherParentVillagerUuid) {
        this.expectingOtherParentVillagerUuid = expectingOtherParentVillagerUuid;
        VillagerFamilyData.writeExpectingOtherParentVillagerUuid(this.getPersistentData(), expectingOtherParentVillagerUuid);
    }

    @Override
    public String getExpectingOtherParentVillagerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchExpectingOtherParentVillagerName");
    }

    @Override
    public void setExpectingOtherParentVillagerName(String expectingOtherParentVillagerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchExpectingOtherParentVillagerName", expectingOtherParentVillagerName);
    }

    @Override
    public String getForcedBabyGender() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchForcedBabyGender");
    }

    /**
     * Null or empty is stored as "". Anything else goes through BirthScreenData.normalizeGender
     * first.
     */
    @Override
    public void setForcedBabyGender(String forcedBabyGender) {
        VillagerFamilyData.writeOptionalString(
                this.getPersistentData(),
                "SlimPatchForcedBabyGender",
                forcedBabyGender == null || forcedBabyGender.isEmpty()
                        ? ""
                        : BirthScreenData.normalizeGender(forcedBabyGender)
        );
    }

    @Override
    public long getExpectingStartedAt() {
        return this.getPersistentData().contains("SlimPatchExpectingStartedAt") ? this.getPersistentData().getLong("SlimPatchExpectingStartedAt") : 0L;
    }

    @Override
    public void setExpectingStartedAt(long expectingStartedAt) {
        if (expectingStartedAt <= 0L) {
            this.getPersistentData().remove("SlimPatchExpectingStartedAt");
        } else {
            this.getPersistentData().putLong("SlimPatchExpectingStartedAt", expectingStartedAt);
        }
    }

    @Override
    public long getExpectingEndsAt() {
        return this.getPersistentData().contains("SlimPatchExpectingEndsAt") ? this.getPersistentData().getLong("SlimPatchExpectingEndsAt") : 0L;
    }

    @Override
    public void setExpectingEndsAt(long expectingEndsAt) {
        if (expectingEndsAt <= 0L) {
            this.getPersistentData().remove("SlimPatchExpectingEndsAt");
        } else {
            this.getPersistentData().putLong("SlimPatchExpectingEndsAt", expectingEndsAt);
        }
    }

    @Override
    public boolean isBornFromFamilySystem() {
        return this.entityData.get(DATA_BORN_FROM_FAMILY_SYSTEM);
    }

    @Override
    public void setBornFromFamilySystem(boolean bornFromFamilySystem) {
        this.entityData.set(DATA_BORN_FROM_FAMILY_SYSTEM, bornFromFamilySystem);
        this.getPersistentData().putBoolean("SlimPatchBornFromFamilySystem", bornFromFamilySystem);
    }

    @Override
    public UUID getParentPlayerUuid() {
        return this.parentPlayerUuid;
    }

    /**
     * The UUID is synced as a string, with "" for null. On the receiving side, onSyncedDataUpdated
     * parses it back into the field and persistent data.
     */
    @Override
    public void setParentPlayerUuid(UUID parentPlayerUuid) {
        this.parentPlayerUuid = parentPlayerUuid;
        this.entityData.set(DATA_PARENT_PLAYER_UUID, parentPlayerUuid == null ? "" : parentPlayerUuid.toString());
        VillagerFamilyData.writeParentPlayerUuid(this.getPersistentData(), parentPlayerUuid);
    }

    @Override
    public String getParentPlayerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchParentPlayerName");
    }

    @Override
    public void setParentPlayerName(String parentPlayerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchParentPlayerName", parentPlayerName);
    }

    @Override
    public UUID getParentVillagerUuid() {
        return this.parentVillagerUuid;
    }

    @Override
    public void setParentVillagerUuid(UUID parentVillagerUuid) {
        this.parentVillagerUuid = parentVillagerUuid;
        VillagerFamilyData.writeParentVillagerUuid(this.getPersistentData(), parentVillagerUuid);
    }

    @Override
    public String getParentVillagerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchParentVillagerName");
    }

    @Override
    public void setParentVillagerName(String parentVillagerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchParentVillagerName", parentVillagerName);
    }

    @Override
    public UUID getParentVillager2Uuid() {
        return this.parentVillager2Uuid;
    }

    @Override
    public void setParentVillager2Uuid(UUID parentVillager2Uuid) {
        this.parentVillager2Uuid = parentVillager2Uuid;
        VillagerFamilyData.writeParentVillager2Uuid(this.getPersistentData(), parentVillager2Uuid);
    }

    @Override
    public String getParentVillager2Name() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchParentVillager2Name");
    }

    @Override
    public void setParentVillager2Name(String parentVillager2Name) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchParentVillager2Name", parentVillager2Name);
    }

    @Override
    public UUID getNaturalFamilyGroupId() {
        return this.naturalFamilyGroupId;
    }

    @Override
    public void setNaturalFamilyGroupId(UUID naturalFamilyGroupId) {
        this.naturalFamilyGroupId = naturalFamilyGroupId;
        VillagerFamilyData.writeNaturalFamilyGroupId(this.getPersistentData(), naturalFamilyGroupId);
    }

    /**
     * Kept only in persistent data. A missing key reads as false.
     */
    @Override
    public boolean isNaturalFamilyMember() {
        return this.getPersistentData().getBoolean("SlimPatchNaturalFamilyMember");
    }

    @Override
    public void setNaturalFamilyMember(boolean naturalFamilyMember) {
        this.getPersistentData().putBoolean("SlimPatchNaturalFamilyMember", naturalFamilyMember);
    }

    @Override
    public UUID getFamilyOwnerPlayerUuid() {
        return this.familyOwnerPlayerUuid;
    }

    @Override
    public void setFamilyOwnerPlayerUuid(UUID familyOwnerPlayerUuid) {
        this.familyOwnerPlayerUuid = familyOwnerPlayerUuid;
        VillagerFamilyData.writeFamilyOwnerPlayerUuid(this.getPersistentData(), familyOwnerPlayerUuid);
    }

    @Override
    public String getFamilyOwnerPlayerName() {
        return VillagerFamilyData.readOptionalString(this.getPersistentData(), "SlimPatchFamilyOwnerPlayerName");
    }

    @Override
    public void setFamilyOwnerPlayerName(String familyOwnerPlayerName) {
        VillagerFamilyData.writeOptionalString(this.getPersistentData(), "SlimPatchFamilyOwnerPlayerName", familyOwnerPlayerName);
    }

    @Override
    public VillagerCommandState getCommandState() {
        try {
            return VillagerCommandState.valueOf(this.entityData.get(DATA_COMMAND_STATE));
        } catch (IllegalArgumentException ignored) {
            return VillagerCommandState.NONE;
        }
    }

    /**
     * Null becomes NONE. Unlike most setters here, nothing is written to persistent data.
     */
    @Override
    public void setCommandState(VillagerCommandState commandState) {
        this.commandState = commandState == null ? VillagerCommandState.NONE : commandState;
        this.entityData.set(DATA_COMMAND_STATE, this.commandState.name());
    }

    @Override
    public UUID getCommandTargetUuid() {
        return this.commandTargetUuid;
    }

    @Override
    public void setCommandTargetUuid(UUID commandTargetUuid) {
        this.commandTargetUuid = commandTargetUuid;
    }

    @Override
    public UUID getCommandOwnerUuid() {
        return this.commandOwnerUuid;
    }

    /**
     * Synced as a string, with "" for null, so clients can rebuild the field in
     * onSyncedDataUpdated.
     */
    @Override
    public void setCommandOwnerUuid(UUID commandOwnerUuid) {
        this.commandOwnerUuid = commandOwnerUuid;
        this.entityData.set(DATA_COMMAND_OWNER_UUID, commandOwnerUuid == null ? "" : commandOwnerUuid.toString());
    }

    @Override
    public String getCommandOwnerName() {
        return this.entityData.get(DATA_COMMAND_OWNER_NAME);
    }

    @Override
    public void setCommandOwnerName(String commandOwnerName) {
        this.entityData.set(DATA_COMMAND_OWNER_NAME, commandOwnerName == null ? "" : commandOwnerName);
    }

    @Override
    public BlockPos getStayPos() {
        return this.stayPos;
    }

    @Override
    public void setStayPos(BlockPos stayPos) {
        this.stayPos = stayPos;
    }

    @Override
    public Vec3 getStayAnchorPos() {
        return this.stayAnchorPos;
    }

    @Override
    public void setStayAnchorPos(Vec3 stayAnchorPos) {
        this.stayAnchorPos = stayAnchorPos;
    }

    @Override
    public boolean hasHome() {
        return this.entityData.get(DATA_HAS_HOME);
    }

    /**
     * The flag requires both parts. For example, setHome(pos, null) keeps pos in the field but
     * hasHome reports false.
     */
    @Override
    public void setHome(BlockPos homePos, ResourceKey<Level> homeDimension) {
        this.homePos = homePos;
        this.homeDimension = homeDimension;
        this.entityData.set(DATA_HAS_HOME, homePos != null && homeDimension != null);
    }

    /**
     * Clearing the synced flag also makes clients drop their cached position and dimension in
     * onSyncedDataUpdated.
     */
    @Override
    public void clearHome() {
        this.homePos = null;
        this.homeDimension = null;
        this.entityData.set(DATA_HAS_HOME, false);
    }

    @Override
    public BlockPos getHomePos() {
        return this.homePos;
    }

    @Override
    public ResourceKey<Level> getHomeDimension() {
        return this.homeDimension;
    }

    @Override
    public long getLastCommandTeleportTick() {
        return this.lastCommandTeleportTick;
    }

    @Override
    public void setLastCommandTeleportTick(long lastCommandTeleportTick) {
        this.lastCommandTeleportTick = lastCommandTeleportTick;
    }

    @Override
    public int getCombatLockTicks() {
        return this.combatLockTicks;
    }

    @Override
    public void setCombatLockTicks(int combatLockTicks) {
        this.combatLockTicks = combatLockTicks;
    }

    @Override
    public int getLastDamageTick() {
        return this.lastDamageTick;
    }

    @Override
    public void setLastDamageTick(int lastDamageTick) {
        this.lastDamageTick = lastDamageTick;
    }

    @Override
    public int getLastAggressiveScanTick() {
        return this.lastAggressiveScanTick;
    }

    @Override
    public void setLastAggressiveScanTick(int lastAggressiveScanTick) {
        this.lastAggressiveScanTick = lastAggressiveScanTick;
    }

    @Override
    public int getLastBowAttackTick() {
        return this.lastBowAttackTick;
    }

    @Override
    public void setLastBowAttackTick(int lastBowAttackTick) {
        this.lastBowAttackTick = lastBowAttackTick;
    }

    @Override
    public int getBowChargeStartTick() {
        return this.bowChargeStartTick;
    }

    @Override
    public void setBowChargeStartTick(int bowChargeStartTick) {
        this.bowChargeStartTick = bowChargeStartTick;
    }

    @Override
    public int getLastCrossbowAttackTick() {
        return this.lastCrossbowAttackTick;
    }

    @Override
    public void setLastCrossbowAttackTick(int lastCrossbowAttackTick) {
        this.lastCrossbowAttackTick = lastCrossbowAttackTick;
    }

    @Override
    public int getCrossbowChargeStartTick() {
        return this.crossbowChargeStartTick;
    }

    @Override
    public void setCrossbowChargeStartTick(int crossbowChargeStartTick) {
        this.crossbowChargeStartTick = crossbowChargeStartTick;
    }

    @Override
    public int getLastShieldBlockTick() {
        return this.lastShieldBlockTick;
    }

    @Override
    public void setLastShieldBlockTick(int lastShieldBlockTick) {
        this.lastShieldBlockTick = lastShieldBlockTick;
    }

    @Override
    public int getShieldRaiseUntilTick() {
        return this.shieldRaiseUntilTick;
    }

    @Override
    public void setShieldRaiseUntilTick(int shieldRaiseUntilTick) {
        this.shieldRaiseUntilTick = shieldRaiseUntilTick;
    }

    @Override
    public float getBonusHealth() {
        return this.bonusHealth;
    }

    /**
     * Negative amounts are stored as 0. Storing alone does not change health; load paths call
     * VillagerHealthHandler.reapplyBonusHealth afterwards.
     */
    @Override
    public void setBonusHealth(float bonusHealth) {
        this.bonusHealth = Math.max(0.0F, bonusHealth);
        this.getPersistentData().putFloat("SlimPatchBonusHealth", this.bonusHealth);
    }

    @Override
    public double getBaseMaxHealth() {
        return this.baseMaxHealth;
    }

    /**
     * Negative amounts are stored as 0.0 and written to persistent data at once.
     */
    @Override
    public void setBaseMaxHealth(double baseMaxHealth) {
        this.baseMaxHealth = Math.max(0.0, baseMaxHealth);
        this.getPersistentData().putDouble("SlimPatchBaseMaxHealth", this.baseMaxHealth);
    }

    /**
     * Returns the live container, not a copy. Changes made through it show up in saving and in the
     * death drops.
     */
    @Override
    public SimpleContainer getEquipmentInventory() {
        return this.equipmentInventory;
    }

    @Override
    public ItemStack getPersistentMainHandItem() {
        return this.persistentMainHandItem.copy();
    }

    /**
     * Stores a copy. Only the server writes the persistent key, and an empty stack removes it. The
     * visible hand changes on the next syncPersistentMainHand call.
     */
    @Override
    public void setPersistentMainHandItem(ItemStack stack) {
        this.persistentMainHandItem = stack.copy();
        if (!this.level().isClientSide) {
            if (this.persistentMainHandItem.isEmpty()) {
                this.getPersistentData().remove("PersistentMainHand");
            } else {
                this.getPersistentData().put("PersistentMainHand", this.persistentMainHandItem.save(this.registryAccess()));
            }
        }
    }

    /**
     * ItemStack.matches compares item, count and components, so even a lower count in the hand
     * triggers a reset to a fresh copy.
     */
    @Override
    public void syncPersistentMainHand() {
        if (!ItemStack.matches(this.getMainHandItem(), this.persistentMainHandItem)) {
            super.setItemInHand(InteractionHand.MAIN_HAND, this.persistentMainHandItem.copy());
        }
    }

    /**
     * Simple variants roll success from the personality and add the DialogueManager delta to the
     * global score. They set no cooldown, send no sync and play no feedback.
     */
    public void applyRelationshipChange(String option) {
        this.applyRelationshipChange(option, DialogueManager.calculateSuccess(this.getPersonality(), option));
    }

    public void applyRelationshipChange(String option, boolean success) {
        this.setRelationship(this.getRelationship() + DialogueManager.getRelationshipChange(this.getPersonality(), option, success));
    }

    /**
     * Full dialogue path for one player. Flirt is checked against romance rules, the player's
     * cooldown for the option is enforced and restarted, and either the golden score (Flirt while
     * courting) or the friendship score changes. The new pair of values is then sent to that
     * player with matching feedback.
     */
    public void applyRelationshipChange(ServerPlayer player, String option, boolean success) {
        // A blocked Flirt returns before any cooldown is set and gives no feedback.
        if (option.equalsIgnoreCase("Flirt") && !VillagerFamilyData.canUseRomanticInteraction(this, player)) {
            return;
        }

        // An option still on cooldown is ignored entirely.
        if (VillagerCooldownData.isDialogueOptionOnCooldown(this, player.getUUID(), option)) {
            return;
        }

        // The cooldown starts before the outcome is rolled, so a failed attempt also costs the
        // full wait, for example 180 000 ms for Flirt.
        VillagerCooldownData.setDialogueCooldown(this, player.getUUID(), option, OPTION_COOLDOWNS.getOrDefault(option, 20_000L));
        // The whole cooldown map is passed along for the sync to this player.
        VillagerCooldownData.syncDialogueCooldownsToPlayer(this, player, OPTION_COOLDOWNS);

        // In per-player mode, each player has separate friendship and golden scores, and the
        // lookups also receive the global values. Otherwise the global synced scores are used.
        boolean usesPlayerRelationships = VillagerRelationshipData.usesPerPlayerRelationships(this);
        float playerGolden = VillagerRelationshipData.getGoldenRelationshipForPlayer(this, player.getUUID(), this.getGoldenRelationship());
        // While dating, Flirt changes the golden relationship instead of the normal one.
        boolean inGoldenTrack = usesPlayerRelationships
                ? playerGolden > 0.0F
                : this.getRelationshipStage() == VillagerRelationshipStage.DATING;

        if (inGoldenTrack && option.equalsIgnoreCase("Flirt")) {
            // Success adds 0.5 and failure takes 0.25, so a golden score of 1.0 becomes 1.5 or
            // 0.75.
            float goldenDelta = success ? 0.5F : -0.25F;
            float updatedGolden = usesPlayerRelationships
                    ? VillagerRelationshipData.setGoldenRelationshipForPlayer(this, player.getUUID(), playerGolden + goldenDelta, this.getGoldenRelationship())
                    : this.updateGlobalGoldenRelationship(goldenDelta);
            // Friendship does not change on this branch, but it is sent again so the client gets a
            // consistent pair.
            float recordedRelationship = VillagerRelationshipData.getRelationshipForPlayer(this, player.getUUID(), this.getRelationship());
            ModNetworking.sendToClient(new RelationshipSyncPacket(this.getId(), recordedRelationship, updatedGolden), player);
            if (goldenDelta > 0.0F) {
                this.playPositiveReactionFeedback();
            } else if (goldenDelta < 0.0F) {
                this.playNegativeReactionFeedback();
            }
            // Returning here skips the friendship change, so a Flirt while courting affects only
            // the golden score.
            return;
        }

        float delta = DialogueManager.getRelationshipChange(this.getPersonality(), option, success);
        float updatedGolden = usesPlayerRelationships ? playerGolden : this.getGoldenRelationship();
        // A failed Mean option while courting also costs 0.25 golden, on top of its friendship
        // change.
        if (inGoldenTrack && option.equalsIgnoreCase("Mean") && !success) {
            updatedGolden = usesPlayerRelationships
                    ? VillagerRelationshipData.setGoldenRelationshipForPlayer(this, player.getUUID(), playerGolden - 0.25F, this.getGoldenRelationship())
                    : this.updateGlobalGoldenRelationship(-0.25F);
        }

        float updatedRelationship;
        if (usesPlayerRelationships) {
            float currentRelationship = VillagerRelationshipData.getRelationshipForPlayer(this, player.getUUID(), this.getRelationship());
            updatedRelationship = VillagerRelationshipData.setRelationshipForPlayer(this, player.getUUID(), currentRelationship + delta, this.getRelationship());
        } else {
            // setRelationship clamps, so the value is read back. For example, 4.9 + 0.5 is sent as
            // 5.0.
            this.setRelationship(this.getRelationship() + delta);
            updatedRelationship = this.getRelationship();
        }

        ModNetworking.sendToClient(new RelationshipSyncPacket(this.getId(), updatedRelationship, updatedGolden), player);

        // Feedback follows the sign of the friendship delta. A delta of exactly zero plays
        // nothing.
        if (delta > 0.0F) {
            this.playPositiveReactionFeedback();
        } else if (delta < 0.0F) {
            this.playNegativeReactionFeedback();
        }
    }

    public void applyRelationshipChange(ServerPlayer player, String option) {
        this.applyRelationshipChange(player, option, DialogueManager.calculateSuccess(this.getPersonality(), option));
    }

    /**
     * Goes through setGoldenRelationship, so the result is clamped and may end DATING. The clamped
     * value is returned for the sync packet.
     */
    private float updateGlobalGoldenRelationship(float delta) {
        this.setGoldenRelationship(this.getGoldenRelationship() + delta);
        return this.getGoldenRelationship();
    }

    /** Positive reaction sound with heart particles. */
    protected void playPositiveReactionFeedback() {
        // The ServerLevel cast below means this must run server-side. The callers in this class
        // take a ServerPlayer or sit behind an isClientSide check. Sound depends on the config
        // flag, but particles are always sent.
        if (Config.CUSTOM_VILLAGER_SOUNDS.get()) {
            this.level().playSound(null, this.blockPosition(), this.positiveReactionSound(), SoundSource.NEUTRAL,
                    1.0F, VillagerFamilyData.getAgeStagePitch(this));
        }
        // Seven separate single particles, each scattered by a Gaussian offset of 0.3
        // horizontally, one block above the feet.
        for (int i = 0; i < 7; i++) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    this.getX() + this.random.nextGaussian() * 0.3, this.getY() + 1.0,
                    this.getZ() + this.random.nextGaussian() * 0.3, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Negative reaction sound with particles. */
    protected void playNegativeReactionFeedback() {
        // Same pattern as the positive feedback, with four angry-villager particles instead of
        // seven.
        if (Config.CUSTOM_VILLAGER_SOUNDS.get()) {
            this.level().playSound(null, this.blockPosition(), this.negativeReactionSound(), SoundSource.NEUTRAL,
                    1.0F, VillagerFamilyData.getAgeStagePitch(this));
        }
        for (int i = 0; i < 4; i++) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    this.getX() + this.random.nextGaussian() * 0.3, this.getY() + 1.0,
                    this.getZ() + this.random.nextGaussian() * 0.3, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Flowers and bouquets: start dating when allowed, otherwise accepted as a gift. */
    private InteractionResult handleFlowerInteraction(Player player, ItemStack heldItem, float goldenDelta) {
        // Only a ServerPlayer causes any change. Every path returns SUCCESS, so vanilla
        // interaction does not follow.
        if (player instanceof ServerPlayer serverPlayer) {
            // A refused romantic interaction leaves the flower in hand.
            if (!VillagerFamilyData.canUseRomanticInteraction(this, serverPlayer)) {
                playNegativeReactionFeedback();
                return InteractionResult.SUCCESS;
            }

            float playerRelationship = VillagerRelationshipData.getRelationshipForPlayer(this, serverPlayer.getUUID(), this.getRelationship());
            boolean usesPlayerRelationships = VillagerRelationshipData.usesPerPlayerRelationships(this);
            float playerGolden = VillagerRelationshipData.getGoldenRelationshipForPlayer(this, serverPlayer.getUUID(), this.getGoldenRelationship());
            // Being MARRIED, or having any spouse, counts as already courting whatever the
            // per-player scores say.
            boolean alreadyGolden = this.getRelationshipStage() == VillagerRelationshipStage.MARRIED || this.hasSpouse();
            boolean alreadyInGoldenTrack = alreadyGolden
                    || (usesPlayerRelationships ? playerGolden > 0.0F : this.getRelationshipStage() == VillagerRelationshipStage.DATING);

            if (!alreadyInGoldenTrack) {
                // Dating starts only if VillagerFamilyData allows it with this player's
                // friendship. A refusal keeps the item.
                if (!VillagerFamilyData.canStartDating(this, this, serverPlayer, playerRelationship)) {
                    playNegativeReactionFeedback();
                    return InteractionResult.SUCCESS;
                }

                // The item is consumed only once dating is confirmed. Players with instabuild keep
                // it.
                consumeHeldItemIfNeeded(player, heldItem);
                // The stage is set globally even in per-player mode, where the golden gain goes to
                // that player's own score. A flower gives 0.5 and a bouquet 1.5, so a bouquet from
                // 0 starts courtship at 1.5.
                this.setRelationshipStage(VillagerRelationshipStage.DATING);
                float updatedGolden = usesPlayerRelationships
                        ? VillagerRelationshipData.setGoldenRelationshipForPlayer(this, serverPlayer.getUUID(), playerGolden + goldenDelta, this.getGoldenRelationship())
                        : this.updateGlobalGoldenRelationship(goldenDelta);
                // Friendship is unchanged and is sent as the value read before dating began.
                ModNetworking.sendToClient(new RelationshipSyncPacket(this.getId(), playerRelationship, updatedGolden), serverPlayer);
                this.playPositiveReactionFeedback();
                return InteractionResult.SUCCESS;
            }

            // Already dating or married: the flower is taken without changing the relationship.
            consumeHeldItemIfNeeded(player, heldItem);
            this.playPositiveReactionFeedback();
        }
        return InteractionResult.SUCCESS;
    }

    /** Opens the custom marriage proposal screen. Server-side rules are checked before sending it. */
    private InteractionResult handleWeddingRingInteraction(Player player) {
        // WeddingRingHandler returns a translation key on failure, shown on the action bar. The
        // ring is not consumed here; confirmMarriageProposal does that.
        if (player instanceof ServerPlayer serverPlayer) {
            String failureMessage = WeddingRingHandler.getMarriageFailureMessage(this, this, serverPlayer);
            if (failureMessage != null) {
                serverPlayer.displayClientMessage(Component.translatable(failureMessage), true);
                return InteractionResult.SUCCESS;
            }

            ModNetworking.sendToClient(new OpenMarriageProposalScreenPacket(this.getId(), this.getName().getString()), serverPlayer);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Opens the divorce confirmation screen. Server-side rules are checked before sending it. */
    private InteractionResult handleDivorcePapersInteraction(Player player) {
        // confirmDivorce repeats both checks, so anything that changes while the screen is open is
        // still caught.
        if (player instanceof ServerPlayer serverPlayer) {
            if (this.getRelationshipStage() != VillagerRelationshipStage.MARRIED || !this.hasSpouse()) {
                serverPlayer.displayClientMessage(Component.translatable("slimpatch.message.divorce_requires_marriage"), true);
                return InteractionResult.SUCCESS;
            }

            // Only the player stored as spouse may divorce. A null spouse UUID never equals a
            // player UUID.
            if (!serverPlayer.getUUID().equals(this.getSpousePlayerUuid())) {
                serverPlayer.displayClientMessage(Component.translatable("slimpatch.message.divorce_not_spouse"), true);
                return InteractionResult.SUCCESS;
            }

            ModNetworking.sendToClient(new OpenDivorceConfirmationScreenPacket(this.getId(), this.getName().getString()), serverPlayer);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The same validation as the ring interaction runs again. The ring is then looked up through
     * WeddingRingHandler.findWeddingRingStack instead of taken from the hand; with no ring found,
     * nothing happens.
     */
    public void confirmMarriageProposal(ServerPlayer player) {
        String failureMessage = WeddingRingHandler.getMarriageFailureMessage(this, this, player);
        if (failureMessage != null) {
            player.displayClientMessage(Component.translatable(failureMessage), true);
            return;
        }

        ItemStack ring = WeddingRingHandler.findWeddingRingStack(player);
        if (ring.isEmpty()) {
            return;
        }

        this.setRelationshipStage(VillagerRelationshipStage.MARRIED);
        this.setSpousePlayerUuid(player.getUUID());
        this.setSpousePlayerName(player.getGameProfile().getName());
        // Remarrying the former spouse clears the former-spouse record. A different former spouse
        // is kept.
        if (player.getUUID().equals(this.getFormerSpousePlayerUuid())) {
            this.setFormerSpousePlayerUuid(null);
            this.setFormerSpousePlayerName("");
        }
        // The ring found above is consumed unless the player has instabuild.
        consumeHeldItemIfNeeded(player, ring);
        SpouseCookingHandler.markMarriageCooldownUsed(this, player);
        this.playPositiveReactionFeedback();
        // The server-side cutscene handler runs only when the config enables it.
        // customServerAiStep ticks it afterwards.
        if (Config.ENABLE_WEDDING_CUTSCENE.get()) {
            WeddingCutsceneServerHandler.start(this, player);
        }

        // Record the marriage in the family tree.
        FamilyTreeTracker.onMarriageToPlayer(
                player.serverLevel().getServer(),
                this,
                player.getUUID(),
                player.getGameProfile().getName()
        );

        // Gives that client the villager's entity id and display name for the wedding cutscene.
        ModNetworking.sendToClient(new StartWeddingCutscenePacket(this.getId(), this.getName().getString()), player);
    }

    /**
     * Divorce moves the player into the former-spouse fields, resets the stage to FRIENDSHIP and
     * the golden score to 0, and sets friendship to exactly 2.0. For example, 5.0 drops to 2.0 and
     * 0.5 rises to 2.0.
     */
    public void confirmDivorce(ServerPlayer player) {
        if (this.getRelationshipStage() != VillagerRelationshipStage.MARRIED || !this.hasSpouse()) {
            player.displayClientMessage(Component.translatable("slimpatch.message.divorce_requires_marriage"), true);
            return;
        }

        if (!player.getUUID().equals(this.getSpousePlayerUuid())) {
            player.displayClientMessage(Component.translatable("slimpatch.message.divorce_not_spouse"), true);
            return;
        }

        ItemStack papers = DivorcePapersHandler.findDivorcePapersStack(player);
        if (papers.isEmpty()) {
            return;
        }

        this.setFormerSpousePlayerUuid(player.getUUID());
        this.setFormerSpousePlayerName(player.getGameProfile().getName());
        this.setSpousePlayerUuid(null);
        this.setSpousePlayerName("");
        this.setRelationshipStage(VillagerRelationshipStage.FRIENDSHIP);
        // The global golden score is zeroed in both modes. Per-player mode also zeroes this
        // player's own scores below.
        this.setGoldenRelationship(0.0F);
        float updatedFriendship;
        float updatedGolden;
        if (VillagerRelationshipData.usesPerPlayerRelationships(this)) {
            updatedFriendship = VillagerRelationshipData.setRelationshipForPlayer(this, player.getUUID(), 2.0F, this.getRelationship());
            updatedGolden = VillagerRelationshipData.setGoldenRelationshipForPlayer(this, player.getUUID(), 0.0F, this.getGoldenRelationship());
        } else {
            this.setRelationship(2.0F);
            updatedFriendship = this.getRelationship();
            updatedGolden = this.getGoldenRelationship();
        }
        ModNetworking.sendToClient(new RelationshipSyncPacket(this.getId(), updatedFriendship, updatedGolden), player);
        // The papers are consumed only after the state has changed and the sync has been sent.
        consumeHeldItemIfNeeded(player, papers);
        FamilyTreeTracker.onDivorceFromPlayer(
                player.serverLevel().getServer(),
                this,
                player.getUUID(),
                player.getGameProfile().getName()
        );
        player.displayClientMessage(Component.translatable("slimpatch.message.divorce_success", this.getName().getString()), true);
    }

    /**
     * Shrinks the given stack in place, so it must be the player's real stack and not a copy.
     * Players with instabuild lose nothing.
     */
    private static void consumeHeldItemIfNeeded(Player player, ItemStack heldItem) {
        if (!player.getAbilities().instabuild) heldItem.shrink(1);
    }

    /**
     * Server-only. A player with an active gift cooldown, or below full friendship, gets nothing.
     */
    public void giveGiftToPlayer(Player player) {
        if (this.level().isClientSide) {
            return;
        }
        if (VillagerCooldownData.hasGiftCooldown(this, player.getUUID())) {
            return;
        }

        float playerRelationship = player instanceof ServerPlayer serverPlayer
                ? VillagerRelationshipData.getRelationshipForPlayer(this, serverPlayer.getUUID(), this.getRelationship())
                : this.getRelationship();
        // 5.0 is the top of the clamp, so only full friendship qualifies. A score of 4.99 gets no
        // gift.
        if (playerRelationship < 5.0F) {
            return;
        }

        ItemStack gift = GiftReactionHandler.getRandomGift(this.getPersonality(), this.getRandom());
        // When addItem fails, for example with a full inventory, the gift drops at the villager's
        // position instead.
        if (!player.addItem(gift)) {
            this.spawnAtLocation(gift);
        }
        this.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 1.0F);
        // The cooldown starts only after a gift was actually handed out.
        VillagerCooldownData.setGiftCooldown(this, player.getUUID());
        ((ServerLevel) this.level()).sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 1.0D, this.getZ(), 8, 0.5D, 0.5D, 0.5D, 0.0D);
        if (Config.CUSTOM_VILLAGER_SOUNDS.get()) {
            this.level().playSound(null, this.blockPosition(), this.positiveReactionSound(), SoundSource.NEUTRAL, 1.0F, VillagerFamilyData.getAgeStagePitch(this));
        }
    }

    /**
     * Vanilla Mob calls this from its constructor, so this class's own fields still hold their
     * defaults. getCommandState reads the synced slot, which exists by then. Lower numbers win, so
     * dialogue (0) outranks melee (4), commands (5) and returning home (6).
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        VillagerCommandHandler.updateNavigationForCommand(this, this.getCommandState());
        this.goalSelector.addGoal(0, new DialogueGoal(this));
        this.goalSelector.addGoal(4, new ArmedVillagerMeleeAttackGoal(this, this, 0.75D));
        this.goalSelector.addGoal(5, new VillagerCommandGoal(this, this));
        this.goalSelector.addGoal(6, new ReturnHomeAtNightGoal(this, this));
    }

    /**
     * Order matters. Combat ticks first, then exactly one of cutscene, dialogue hold or command
     * handling, then the vanilla brain, then home-radius and look fixes that adjust what the brain
     * did.
     */
    @Override
    protected void customServerAiStep() {
        VillagerCommandHandler.suppressBedBehaviorForHomeAtNight(this, this);
        VillagerCombatHandler.tickCombat(this, this);

        // The || short-circuits, so the family cutscene is ticked only when no wedding cutscene
        // tick returned true.
        if (WeddingCutsceneServerHandler.tick(this) || FamilyCutsceneServerHandler.tick(this)) {
            this.dialogueHoldPos = null;
        } else if (DialogueManager.isInDialogue(this)) {
            // The position is captured once at the start of a dialogue and held until the dialogue
            // ends.
            if (this.dialogueHoldPos == null) {
                this.dialogueHoldPos = this.position();
            }
            VillagerCommandHandler.holdForDialogue(this, this.dialogueHoldPos);
        } else if (this.getCommandState() != VillagerCommandState.NONE && !VillagerCombatHandler.isActivelyDefending(this, this)) {
            this.dialogueHoldPos = null;
            VillagerCommandHandler.tick(this, this);
        } else {
            this.dialogueHoldPos = null;
        }

        super.customServerAiStep();

        // The home radius is enforced after vanilla AI has chosen movement, except during active
        // defence.
        if (!VillagerCombatHandler.isActivelyDefending(this, this)) {
            VillagerCommandHandler.enforceHomeRadius(this, this);
        }
        // Runs last so it can erase a look target the vanilla brain set during this same step.
        this.suppressRelaxedOwnerLookTarget();
    }

    /**
     * Vanilla villager AI can use MemoryModuleType.LOOK_TARGET to stare at
     * players. In relaxed follow mode the villager stops staring at a nearby owner.
     */
    private void suppressRelaxedOwnerLookTarget() {
        // Applies only to FOLLOW with the RELAXED follow mode.
        if (this.getCommandState() != VillagerCommandState.FOLLOW || this.getFollowMode() != VillagerFollowMode.RELAXED) {
            return;
        }

        // Trading, dialogue and combat keep whatever look target they set.
        if (this.isTrading() || DialogueManager.isInDialogue(this) || VillagerCombatHandler.isActivelyDefending(this, this)) {
            return;
        }

        // The owner here is the command target, not commandOwnerUuid.
        UUID targetUuid = this.getCommandTargetUuid();
        if (targetUuid == null) {
            return;
        }

        Player player = this.level().getPlayerByUUID(targetUuid);
        // An owner who is offline, dead or in another level is left alone.
        if (player == null || !player.isAlive() || player.level() != this.level()) {
            return;
        }

        double distanceSqr = this.distanceToSqr(player);
        if (distanceSqr > RELAXED_OWNER_LOOK_SUPPRESS_DISTANCE_SQR) {
            return;
        }

        // Outside the near range, keep looking at an owner who is clearly walking away.
        if (distanceSqr > RELAXED_OWNER_LOOK_NEAR_DISTANCE_SQR && this.isOwnerMovingAwayClearly(player)) {
            return;
        }

        // Only a look target that tracks this player is erased. Looks at other entities or
        // positions stay.
        this.getBrain().getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(lookTarget -> {
            if (lookTarget instanceof EntityTracker entityTracker && entityTracker.getEntity() == player) {
                this.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
            }
        });
    }

    /**
     * Projects the owner's horizontal velocity onto the direction from villager to owner. A speed
     * of 0.2 straight away gives 0.2 > 0.08, so true. The same speed sideways gives 0, so false.
     */
    private boolean isOwnerMovingAwayClearly(Player player) {
        Vec3 velocity = player.getDeltaMovement();
        double horizontalSpeedSqr = velocity.x * velocity.x + velocity.z * velocity.z;
        if (horizontalSpeedSqr < RELAXED_OWNER_LOOK_MOVE_AWAY_SPEED_SQR) {
            return false;
        }

        Vec3 fromVillagerToPlayer = player.position().subtract(this.position());
        double horizontalDistance = Math.sqrt(fromVillagerToPlayer.x * fromVillagerToPlayer.x
                + fromVillagerToPlayer.z * fromVillagerToPlayer.z);
        // Guards the division below when the two share nearly the same column.
        if (horizontalDistance < 0.0001) {
            return false;
        }

        double movingAwaySpeed = (velocity.x * fromVillagerToPlayer.x
                + velocity.z * fromVillagerToPlayer.z) / horizontalDistance;
        return movingAwaySpeed > RELAXED_OWNER_LOOK_MOVE_AWAY_DOT;
    }

    /**
     * Damage the command handler ignores, or that the combat handler blocks (for example with a
     * shield), returns false without reaching vanilla. Heal-timer and combat reactions run only
     * when vanilla actually applied damage.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (VillagerCommandHandler.shouldIgnoreDamage(this, this, source)) {
            return false;
        }
        if (VillagerCombatHandler.tryBlockDamage(this, this, source, amount)) {
            return false;
        }
        boolean damaged = super.hurt(source, amount);
        if (damaged) {
            VillagerPassiveHealHandler.recordDamage(this, this);
            VillagerCombatHandler.onVillagerHurt(this, this, source);
        }
        return damaged;
    }

    @Override
    public void die(DamageSource damageSource) {
        // Items drop before vanilla death handling runs, and only on the server.
        if (!this.level().isClientSide) {
            this.dropBackpackAndEquipment();
        }
        super.die(damageSource);
    }

    private void dropBackpackAndEquipment() {
        // Each slot is emptied after its copy drops, so a later drop pass cannot drop it again.
        for (int slot = 0; slot < this.equipmentInventory.getContainerSize(); slot++) {
            ItemStack stack = this.equipmentInventory.getItem(slot);
            if (!stack.isEmpty()) {
                this.spawnAtLocation(stack.copy());
                this.equipmentInventory.setItem(slot, ItemStack.EMPTY);
            }
        }
        this.dropAndClearEquipmentSlot(EquipmentSlot.HEAD);
        this.dropAndClearEquipmentSlot(EquipmentSlot.CHEST);
        this.dropAndClearEquipmentSlot(EquipmentSlot.LEGS);
        this.dropAndClearEquipmentSlot(EquipmentSlot.FEET);
        this.dropAndClearOffhand();
        this.dropAndClearMainHand();
    }

    private void dropAndClearEquipmentSlot(EquipmentSlot slot) {
        ItemStack stack = this.getItemBySlot(slot);
        if (!stack.isEmpty()) {
            this.spawnAtLocation(stack.copy());
            this.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    private void dropAndClearOffhand() {
        ItemStack stack = this.getOffhandItem();
        if (!stack.isEmpty()) {
            this.spawnAtLocation(stack.copy());
            this.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * When the hand is empty, the remembered persistent item drops instead. Both are then cleared,
     * so syncPersistentMainHand has nothing to put back.
     */
    private void dropAndClearMainHand() {
        ItemStack stack = this.getMainHandItem();
        if (stack.isEmpty()) {
            stack = this.getPersistentMainHandItem();
        }
        if (!stack.isEmpty()) {
            this.spawnAtLocation(stack.copy());
        }
        super.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        this.setPersistentMainHandItem(ItemStack.EMPTY);
    }

    /**
     * Vanilla baby behaviour is switched off. Age is modelled by the age stage, which drives size
     * through getDefaultDimensions.
     */
    @Override
    public boolean isBaby() {
        return false;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, @Nullable SpawnGroupData groupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, groupData);

        CompoundTag data = this.getPersistentData();

        // CONVERSION spawns, villagers already restored in tick, and villagers still holding
        // slimpatch_saved_data skip the fresh-spawn branch.
        if (type != MobSpawnType.CONVERSION && !data.getBoolean("slimpatch_restored") && !data.contains("slimpatch_saved_data")) {
            // slimpatch_initialized keeps a second finalizeSpawn call from renaming or rerolling
            // the villager. Natural family spawning below still runs each time this branch is
            // reached.
            if (!data.contains("slimpatch_initialized")) {
                data.putString("slimpatch_gender", this.villagerGender());
                data.putBoolean("slimpatch_forced", true);

                // An existing slimpatch_skin value is kept. Otherwise a random skin in
                // 1..skinCount() is chosen.
                int skin = data.contains("slimpatch_skin")
                        ? data.getInt("slimpatch_skin")
                        : this.getRandom().nextInt(this.skinCount()) + 1;
                this.setSkinIndex(skin);

                if (!this.hasCustomName()) {
                    this.setCustomName(Component.literal(this.randomName()));
                    this.setCustomNameVisible(true);
                }

                if (!data.contains("slimpatch_personality")) {
                    this.setPersonality(VillagerPersonality.getRandom(this.getRandom()));
                } else {
                    // An unreadable stored personality is replaced by a random one instead of
                    // failing.
                    try {
                        this.setPersonality(VillagerPersonality.valueOf(data.getString("slimpatch_personality")));
                    } catch (IllegalArgumentException ignored) {
                        this.setPersonality(VillagerPersonality.getRandom(this.getRandom()));
                    }
                }

                // Fresh villagers start with 0.5 friendship, the same default as the synced slot.
                this.setRelationship(0.5F);
                data.putBoolean("slimpatch_named", true);
                data.putBoolean("slimpatch_initialized", true);
            }

            NaturalFamilySpawnHandler.maybeSpawnNaturalFamily(this, this, level, type);
            return result;
        }

        // Uses the same path as a world load, so missing keys get load-time defaults such as a
        // random skin.
        this.loadPersistentFields(data);
        if (data.contains("SavedName") && !data.getString("SavedName").isEmpty()) {
            this.setCustomName(Component.literal(data.getString("SavedName")));
            this.setCustomNameVisible(true);
        }

        return result;
    }

    @Override
    public boolean shouldShowName() {
        // A name is shown only with the config on, a player within 8 blocks and a custom name set.
        if (!Config.VILLAGER_NAME_TAG.get()) return false;
        Player nearest = this.level().getNearestPlayer(this, 8.0D);
        return nearest != null && this.hasCustomName();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Golden carrots are checked first and for either hand. Any result other than PASS ends
        // the interaction.
        InteractionResult goldenCarrotResult = VillagerHealthHandler.tryHandleGoldenCarrotInteraction(this, this, player, hand);
        if (goldenCarrotResult != InteractionResult.PASS) {
            return goldenCarrotResult;
        }

        ItemStack heldItem = player.getItemInHand(hand);

        // Divorce papers work from either hand. The remaining item checks require the main hand.
        if (DivorcePapersHandler.isDivorcePapers(heldItem)) {
            // For each recognised item, the client answers SUCCESS at once and the server does the
            // real work, so vanilla handling does not take over on the client.
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : this.handleDivorcePapersInteraction(player);
        }

        if (hand == InteractionHand.MAIN_HAND && WeddingRingHandler.isWeddingRing(heldItem)) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : this.handleWeddingRingInteraction(player);
        }


        if (hand == InteractionHand.MAIN_HAND && heldItem.is(ItemTags.FLOWERS)) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : this.handleFlowerInteraction(player, heldItem, 0.5F);
        }

        if (hand == InteractionHand.MAIN_HAND && heldItem.is(ModItems.ROMANTIC_BOUQUET.get())) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : this.handleFlowerInteraction(player, heldItem, 1.5F);
        }

        if (hand == InteractionHand.MAIN_HAND && heldItem.is(ModItems.FAMILY_CHARM.get())) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : player instanceof ServerPlayer serverPlayer
                    ? FamilyCharmHandler.handleUseOnVillager(serverPlayer, heldItem, this)
                    : InteractionResult.SUCCESS;
        }

        if (hand == InteractionHand.MAIN_HAND && (heldItem.is(ModItems.SUN_CHARM.get()) || heldItem.is(ModItems.MOON_CHARM.get()))) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : player instanceof ServerPlayer serverPlayer
                    ? BabyGenderCharmHandler.handleUseOnVillager(serverPlayer, heldItem, this)
                    : InteractionResult.SUCCESS;
        }

        // Romantic gifts need a positive golden score for this player in per-player mode, or the
        // DATING stage otherwise.
        boolean canUseGoldenRelationship = VillagerRelationshipData.usesPerPlayerRelationships(this)
                ? VillagerRelationshipData.getGoldenRelationshipForPlayer(this, player.getUUID(), this.getGoldenRelationship()) > 0.0F
                : this.getRelationshipStage() == VillagerRelationshipStage.DATING;

        if (hand == InteractionHand.MAIN_HAND && canUseGoldenRelationship
                && RomanticGiftHandler.isRomanticGift(heldItem)) {
            return this.level().isClientSide
                    ? InteractionResult.SUCCESS
                    : player instanceof ServerPlayer serverPlayer ? RomanticGiftHandler.handleGift(this, this, serverPlayer, heldItem, this::playPositiveReactionFeedback) : InteractionResult.SUCCESS;
        }

        // Server-side click sound for main-hand interactions that reach vanilla handling, such as
        // trading.
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND && Config.CUSTOM_VILLAGER_SOUNDS.get()) {
            this.level().playSound(null, this.blockPosition(), this.clickSound(), SoundSource.NEUTRAL, 1.0F, VillagerFamilyData.getAgeStagePitch(this));
        }
        // Everything not handled above falls through to vanilla villager interaction.
        return super.mobInteract(player, hand);
    }

    @Override
    public float getVoicePitch() { return VillagerFamilyData.getAgeStagePitch(this); }

    @Override
    protected SoundEvent getAmbientSound() {
        // Muting applies only to the custom sounds. With the config off, vanilla ambient sounds
        // play even when muted.
        return Config.CUSTOM_VILLAGER_SOUNDS.get() ? (this.isMuted() ? SoundEvents.EMPTY : this.clickSound()) : super.getAmbientSound();
    }

    /**
     * 500 ticks, or 25 seconds at 20 ticks per second, between ambient sound attempts.
     */
    @Override
    public int getAmbientSoundInterval() { return 500; }

    @Override
    public SoundEvent getNotifyTradeSound() { return Config.CUSTOM_VILLAGER_SOUNDS.get() ? this.clickSound() : super.getNotifyTradeSound(); }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return Config.CUSTOM_VILLAGER_SOUNDS.get() ? this.hurtVoice() : super.getHurtSound(damageSource);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Config.CUSTOM_VILLAGER_SOUNDS.get() ? this.deathVoice() : super.getDeathSound();
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Vanilla data loads first, then this class's fields, which may overwrite values such as
        // the custom name.
        super.readAdditionalSaveData(tag);
        this.loadPersistentFields(tag);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        this.savePersistentFields(tag);
    }

    /**
     * Returns the shared map. Map.of makes it unmodifiable, so callers cannot change cooldown
     * lengths through it.
     */
    public Map<String, Long> getOptionCooldowns() { return OPTION_COOLDOWNS; }

    /**
     * With no player there are no per-player timers, so this returns an empty map.
     */
    public Map<String, Integer> getCooldownsForClient() { return this.getCooldownsForClient(null); }

    /**
     * Dialogue cooldowns are private to each player, so the client screen must
     * receive only that player's remaining timers.
     */
    public Map<String, Integer> getCooldownsForClient(UUID playerUuid) {
        Map<String, Integer> cooldowns = new HashMap<>();
        if (playerUuid == null) {
            return cooldowns;
        }
        // The layout is SlimPatchDialogueCooldowns, then the player UUID string, then the option
        // name mapped to its start time in ms. A missing compound reads as empty and yields an
        // empty map.
        CompoundTag saved = this.getPersistentData().getCompound("SlimPatchDialogueCooldowns").getCompound(playerUuid.toString());
        long now = System.currentTimeMillis();

        for (String key : saved.getAllKeys()) {
            long elapsed = now - saved.getLong(key);
            // For example, a Flirt started 45 000 ms ago leaves 180 000 - 45 000 = 135 000 ms.
            // Expired timers clamp to 0 instead of going negative.
            long remaining = Math.max(0L, OPTION_COOLDOWNS.getOrDefault(key, 20_000L) - elapsed);
            // Integer division drops partial seconds, so 999 ms remaining is reported as 0.
            cooldowns.put(key, (int) (remaining / 1000L));
        }
        return cooldowns;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // Runs on both sides whenever a synced slot changes, keeping plain fields in line with the
        // slots.
        super.onSyncedDataUpdated(key);
        if (DATA_COMMAND_STATE.equals(key)) {
            this.commandState = this.getCommandState();
        }
        // When the flag is cleared, the cached position and dimension are dropped too. A set flag
        // leaves them untouched.
        if (DATA_HAS_HOME.equals(key) && !this.hasHome()) {
            this.homePos = null;
            this.homeDimension = null;
        }
        if (DATA_COMMAND_OWNER_UUID.equals(key)) {
            String raw = this.entityData.get(DATA_COMMAND_OWNER_UUID);
            // An empty string maps back to null. Anything else is parsed with UUID.fromString.
            this.commandOwnerUuid = raw.isEmpty() ? null : UUID.fromString(raw);
        }
        if (DATA_PARENT_PLAYER_UUID.equals(key)) {
            String raw = this.entityData.get(DATA_PARENT_PLAYER_UUID);
            this.parentPlayerUuid = raw.isEmpty() ? null : UUID.fromString(raw);
            VillagerFamilyData.writeParentPlayerUuid(this.getPersistentData(), this.parentPlayerUuid);
        }
        // Any skin change to an out-of-range value, including the default 0, is replaced by a
        // random in-range skin.
        if (DATA_SKIN.equals(key)) {
            int skin = this.getSkinIndex();
            if (skin <= 0 || skin > this.skinCount()) {
                this.setSkinIndex(this.getRandom().nextInt(this.skinCount()) + 1);
            }
        }
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The age stage adjusts the vanilla dimensions. setAgeStage calls refreshDimensions so
        // changes take effect.
        return VillagerAgeStageDimensions.forStage(this.getAgeStage(), super.getDefaultDimensions(pose));
    }

    @Override
    public <T extends Mob> T convertTo(EntityType<T> type, boolean transferInventory) {
        // A vanilla zombie-villager conversion is redirected to the mod's human zombie type. A
        // snapshot of this villager's saved data, gender and UUID travels with it.
        if (type == EntityType.ZOMBIE_VILLAGER) {
            CompoundTag toSave = new CompoundTag();
            // The snapshot uses the same writer as world saves, so restoring it later goes through
            // loadPersistentFields.
            this.addAdditionalSaveData(toSave);
            toSave.putString("slimpatch_gender", this.villagerGender());
            toSave.putUUID("SlimPatchHistoricalEntityUuid", this.getUUID());

            Mob converted = super.convertTo(ModEntities.HUMAN_ZOMBIE_VILLAGER.get(), transferInventory);
            if (converted instanceof HumanZombieVillagerEntity zombie) {
                // The snapshot is kept both on the zombie's persistent data and in
                // CuredVillagerMemory under the zombie's UUID.
                zombie.getPersistentData().put("slimpatch_saved_data", toSave.copy());
                CuredVillagerMemory.store(zombie.getUUID(), toSave);
                zombie.setGender(this.villagerGender());
                // The zombie carries no visible name. The name stays inside the snapshot as
                // SavedName.
                zombie.setCustomName(null);
                zombie.setCustomNameVisible(false);
            }
            // super.convertTo may return null, and that value is passed through.
            return (T) converted;
        }
        // All other target types use vanilla conversion unchanged.
        return super.convertTo(type, transferInventory);
    }

    /**
     * Applies selected keys, then reapplies bonus health. The final loadPersistentFields call
     * replays the whole tag, so keys it reads overwrite what was set above.
     */
    protected void restoreFromSavedData(CompoundTag data) {
        if (data.contains("slimpatch_skin")) this.setSkinIndex(data.getInt("slimpatch_skin"));
        if (data.contains("slimpatch_personality")) {
            try { this.setPersonality(VillagerPersonality.valueOf(data.getString("slimpatch_personality"))); }
            catch (IllegalArgumentException ignored) { this.setPersonality(VillagerPersonality.FRIENDLY); }
        }
        if (data.contains("slimpatch_relationship")) this.setRelationship(data.getFloat("slimpatch_relationship"));
        if (data.contains("SavedName") && !data.getString("SavedName").isEmpty()) {
            this.setCustomName(Component.literal(data.getString("SavedName")));
            this.setCustomNameVisible(true);
        }
        if (data.contains("SlimPatchCombatMode")) this.setCombatMode(VillagerCombatMode.fromName(data.getString("SlimPatchCombatMode")));
        if (data.contains("SlimPatchFollowMode")) this.setFollowMode(VillagerFollowMode.fromName(data.getString("SlimPatchFollowMode")));
        if (data.contains("SlimPatchHideArmor")) this.setArmorHidden(data.getBoolean("SlimPatchHideArmor"));
        if (data.contains("SlimPatchMuted")) this.setMuted(data.getBoolean("SlimPatchMuted"));
        // Base max health is set before the bonus, so reapplyBonusHealth sees both values.
        if (data.contains("SlimPatchBonusHealth")) {
            this.setBaseMaxHealth(data.contains("SlimPatchBaseMaxHealth")
                    ? data.getDouble("SlimPatchBaseMaxHealth")
                    : 0.0D);
            this.setBonusHealth(data.getFloat("SlimPatchBonusHealth"));
            VillagerHealthHandler.reapplyBonusHealth(this, this);
        }
        this.loadPersistentFields(data);
    }

    @Override
    public void tick() {
        // Runs once on the server, when tickCount is 1, before vanilla ticking.
        if (!this.level().isClientSide && this.tickCount == 1) {
            CompoundTag data = this.getPersistentData();
            CompoundTag saved = data.getCompound("slimpatch_saved_data");
            if (!saved.isEmpty()) {
                // Gender and custom skin path are copied into this entity's own persistent data
                // before the restore.
                if (saved.contains("slimpatch_gender")) data.putString("slimpatch_gender", saved.getString("slimpatch_gender"));
                if (saved.contains("CustomSkinPath")) data.putString("CustomSkinPath", saved.getString("CustomSkinPath"));
                this.restoreFromSavedData(saved);
                // finalizeSpawn checks slimpatch_restored and skips fresh-spawn setup for restored
                // villagers. Removing the stash stops the restore from running twice.
                this.getPersistentData().putBoolean("slimpatch_restored", true);
                data.remove("slimpatch_saved_data");
            } else {
                // Without a stash, a stored name is still applied and made visible.
                if (data.contains("SavedName") && !data.getString("SavedName").isEmpty()) { this.setCustomName(Component.literal(data.getString("SavedName"))); this.setCustomNameVisible(true); }
            }
        }
        super.tick();
        // Server-only per-tick handlers. syncPersistentMainHand comes last, so it overrides any
        // main-hand change made earlier in the tick.
        if (!this.level().isClientSide) {
            this.tickGenderSpecific();
            FamilyAgingHandler.tick(this);
            SpouseCookingHandler.tick(this);
            VillagerPassiveHealHandler.tickHealing(this, this);
            this.syncPersistentMainHand();
        }
    }

    /**
     * Each value passes through its setter, so clamps and side effects apply and the
     * persistent-data keys are rebuilt too. Missing keys get defaults, except personality, quest
     * fields and name, which are left as they are.
     */
    private void loadPersistentFields(CompoundTag tag) {
        // A save with no skin gets a random skin in 1..skinCount().
        this.setSkinIndex(tag.contains("slimpatch_skin")
                ? tag.getInt("slimpatch_skin")
                : this.getRandom().nextInt(this.skinCount()) + 1);
        if (tag.contains("slimpatch_personality")) {
            try {
                this.setPersonality(VillagerPersonality.valueOf(tag.getString("slimpatch_personality")));
            } catch (IllegalArgumentException ignored) {
                this.setPersonality(VillagerPersonality.getRandom(this.getRandom()));
            }
        }
        this.setRelationship(tag.contains("slimpatch_relationship")
                ? tag.getFloat("slimpatch_relationship")
                : 0.5F);
        this.setGoldenRelationship(tag.contains("SlimPatchGoldenRelationship")
                ? tag.getFloat("SlimPatchGoldenRelationship")
                : 0.0F);
        this.setSpousePlayerUuid(VillagerFamilyData.readSpousePlayerUuid(tag));
        this.setSpousePlayerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchSpousePlayerName"));
        this.setFormerSpousePlayerUuid(VillagerFamilyData.readFormerSpousePlayerUuid(tag));
        this.setFormerSpousePlayerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchFormerSpousePlayerName"));
        this.setSpouseVillagerUuid(VillagerFamilyData.readSpouseVillagerUuid(tag));
        this.setRelationshipStage(VillagerFamilyData.parseRelationshipStage(
                tag.contains("SlimPatchRelationshipStage") ? tag.getString("SlimPatchRelationshipStage") : null
        ));
        // Also triggers setAgeStage's hitbox refresh, possible personality downgrade and
        // family-tree notice.
        this.setAgeStage(VillagerFamilyData.parseAgeStage(
                tag.contains("SlimPatchAgeStage") ? tag.getString("SlimPatchAgeStage") : null
        ));
        this.setAgeStageStartedAt(tag.contains("SlimPatchAgeStageStartedAt")
                ? tag.getLong("SlimPatchAgeStageStartedAt")
                : 0L);
        this.setNextAgeStageAt(tag.contains("SlimPatchNextAgeStageAt")
                ? tag.getLong("SlimPatchNextAgeStageAt")
                : 0L);
        // Must come before the expecting details, because a false flag clears all of them.
        this.setExpectingChild(tag.getBoolean("SlimPatchExpectingChild"));
        this.setExpectingParentPlayerUuid(VillagerFamilyData.readExpectingParentPlayerUuid(tag));
        this.setExpectingParentPlayerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchExpectingParentPlayerName"));
        this.setExpectingOtherParentVillagerUuid(VillagerFamilyData.readExpectingOtherParentVillagerUuid(tag));
        this.setExpectingOtherParentVillagerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchExpectingOtherParentVillagerName"));
        this.setForcedBabyGender(VillagerFamilyData.readOptionalString(tag, "SlimPatchForcedBabyGender"));
        this.setExpectingStartedAt(tag.contains("SlimPatchExpectingStartedAt")
                ? tag.getLong("SlimPatchExpectingStartedAt")
                : 0L);
        this.setExpectingEndsAt(tag.contains("SlimPatchExpectingEndsAt")
                ? tag.getLong("SlimPatchExpectingEndsAt")
                : 0L);
        this.setBornFromFamilySystem(tag.getBoolean("SlimPatchBornFromFamilySystem"));
        this.setParentPlayerUuid(VillagerFamilyData.readParentPlayerUuid(tag));
        this.setParentPlayerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchParentPlayerName"));
        this.setParentVillagerUuid(VillagerFamilyData.readParentVillagerUuid(tag));
        this.setParentVillagerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchParentVillagerName"));
        this.setParentVillager2Uuid(VillagerFamilyData.readParentVillager2Uuid(tag));
        this.setParentVillager2Name(VillagerFamilyData.readOptionalString(tag, "SlimPatchParentVillager2Name"));
        this.setNaturalFamilyGroupId(VillagerFamilyData.readNaturalFamilyGroupId(tag));
        this.setNaturalFamilyMember(tag.getBoolean("SlimPatchNaturalFamilyMember"));
        this.setFamilyOwnerPlayerUuid(VillagerFamilyData.readFamilyOwnerPlayerUuid(tag));
        this.setFamilyOwnerPlayerName(VillagerFamilyData.readOptionalString(tag, "SlimPatchFamilyOwnerPlayerName"));
        if (tag.contains("HasQuest")) this.setHasQuest(tag.getBoolean("HasQuest"));
        if (tag.contains("QuestId")) this.setQuestId(tag.getString("QuestId"));
        // SavedName is parsed as JSON here. A null parse result leaves the current name as it is.
        if (tag.contains("SavedName") && !tag.getString("SavedName").isEmpty()) {
            Component name = Component.Serializer.fromJson(tag.getString("SavedName"), this.registryAccess());
            if (name != null) {
                this.setCustomName(name);
                this.setCustomNameVisible(true);
            }
        }
        this.setCustomSkinPath(tag.contains("CustomSkinPath") ? tag.getString("CustomSkinPath") : "");
        this.setSavedSkinInput(tag.contains("SavedSkinInput") ? tag.getString("SavedSkinInput") : "");
        this.setVisualHeight(tag.contains("Height") ? tag.getInt("Height") : 100);
        this.setVisualWidth(tag.contains("Width") ? tag.getInt("Width") : 100);
        // Per-player relationship data and command data are handed to their own handlers.
        VillagerRelationshipData.load(tag, this);
        VillagerCommandHandler.load(tag, this);
        this.setBaseMaxHealth(tag.contains("SlimPatchBaseMaxHealth")
                ? tag.getDouble("SlimPatchBaseMaxHealth")
                : 0.0D);
        this.setBonusHealth(tag.contains("SlimPatchBonusHealth")
                ? tag.getFloat("SlimPatchBonusHealth")
                : 0.0F);
        // Runs after both health values are set, so reapplyBonusHealth sees the loaded numbers.
        VillagerHealthHandler.reapplyBonusHealth(this, this);
        this.setCombatMode(tag.contains("SlimPatchCombatMode")
                ? VillagerCombatMode.fromName(tag.getString("SlimPatchCombatMode"))
                : VillagerCombatMode.AGGRESSIVE);
        this.setFollowMode(tag.contains("SlimPatchFollowMode")
                ? VillagerFollowMode.fromName(tag.getString("SlimPatchFollowMode"))
                : VillagerFollowMode.CLOSE);
        this.setArmorHidden(tag.getBoolean("SlimPatchHideArmor"));
        this.setMuted(tag.getBoolean("SlimPatchMuted"));
        // Assigned directly instead of through the setter, so the persistent key is not rewritten.
        // The next line puts it in the hand.
        this.persistentMainHandItem = tag.contains("PersistentMainHand")
                ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound("PersistentMainHand"))
                : ItemStack.EMPTY;
        this.syncPersistentMainHand();
        // The inventory is cleared first, so slots missing from the tag end up empty instead of
        // keeping old items.
        this.equipmentInventory.clearContent();
        if (tag.contains("EquipmentInventory")) {
            NonNullList<ItemStack> items = NonNullList.withSize(this.equipmentInventory.getContainerSize(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag.getCompound("EquipmentInventory"), items, this.registryAccess());
            for (int slot = 0; slot < items.size(); slot++) {
                this.equipmentInventory.setItem(slot, items.get(slot));
            }
        }
    }

    /**
     * Timestamps and the born flag are written only when set, and skin strings only when
     * non-empty. The name is written as JSON. The equipment inventory is saved as a full 27-slot
     * list.
     */
    private void savePersistentFields(CompoundTag tag) {
        tag.putInt("slimpatch_skin", this.getSkinIndex());
        tag.putString("slimpatch_personality", this.getPersonality().name());
        tag.putFloat("slimpatch_relationship", this.getRelationship());
        tag.putFloat("SlimPatchGoldenRelationship", this.getGoldenRelationship());
        VillagerFamilyData.writeSpousePlayerUuid(tag, this.getSpousePlayerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchSpousePlayerName", this.getSpousePlayerName());
        VillagerFamilyData.writeFormerSpousePlayerUuid(tag, this.getFormerSpousePlayerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchFormerSpousePlayerName", this.getFormerSpousePlayerName());
        tag.putString("SlimPatchRelationshipStage", this.getRelationshipStage().name());
        tag.putString("SlimPatchAgeStage", this.getAgeStage().name());
        if (this.getAgeStageStartedAt() > 0L) {
            tag.putLong("SlimPatchAgeStageStartedAt", this.getAgeStageStartedAt());
        }
        if (this.getNextAgeStageAt() > 0L) {
            tag.putLong("SlimPatchNextAgeStageAt", this.getNextAgeStageAt());
        }
        tag.putBoolean("SlimPatchExpectingChild", this.isExpectingChild());
        VillagerFamilyData.writeExpectingParentPlayerUuid(tag, this.getExpectingParentPlayerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchExpectingParentPlayerName", this.getExpectingParentPlayerName());
        VillagerFamilyData.writeExpectingOtherParentVillagerUuid(tag, this.getExpectingOtherParentVillagerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchExpectingOtherParentVillagerName", this.getExpectingOtherParentVillagerName());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchForcedBabyGender", this.getForcedBabyGender());
        if (this.getExpectingStartedAt() > 0L) {
            tag.putLong("SlimPatchExpectingStartedAt", this.getExpectingStartedAt());
        }
        if (this.getExpectingEndsAt() > 0L) {
            tag.putLong("SlimPatchExpectingEndsAt", this.getExpectingEndsAt());
        }
        if (this.isBornFromFamilySystem()) {
            tag.putBoolean("SlimPatchBornFromFamilySystem", true);
        }
        VillagerFamilyData.writeParentPlayerUuid(tag, this.getParentPlayerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchParentPlayerName", this.getParentPlayerName());
        VillagerFamilyData.writeParentVillagerUuid(tag, this.getParentVillagerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchParentVillagerName", this.getParentVillagerName());
        VillagerFamilyData.writeParentVillager2Uuid(tag, this.getParentVillager2Uuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchParentVillager2Name", this.getParentVillager2Name());
        VillagerFamilyData.writeSpouseVillagerUuid(tag, this.getSpouseVillagerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchSpouseVillagerName", this.getSpouseVillagerName());
        VillagerFamilyData.writeFamilyOwnerPlayerUuid(tag, this.getFamilyOwnerPlayerUuid());
        VillagerFamilyData.writeOptionalString(tag, "SlimPatchFamilyOwnerPlayerName", this.getFamilyOwnerPlayerName());
        VillagerFamilyData.writeNaturalFamilyGroupId(tag, this.getNaturalFamilyGroupId());
        tag.putBoolean("SlimPatchNaturalFamilyMember", this.isNaturalFamilyMember());
        tag.putBoolean("HasQuest", this.hasQuest());
        tag.putString("QuestId", this.getQuestId());
        if (this.hasCustomName()) tag.putString("SavedName", Component.Serializer.toJson(this.getCustomName(), this.registryAccess()));
        if (!this.getCustomSkinPath().isEmpty()) tag.putString("CustomSkinPath", this.getCustomSkinPath());
        if (!this.getSavedSkinInput().isEmpty()) tag.putString("SavedSkinInput", this.getSavedSkinInput());
        tag.putInt("Height", this.getVisualHeight());
        tag.putInt("Width", this.getVisualWidth());
        VillagerRelationshipData.save(tag, this);
        VillagerCommandHandler.save(tag, this);
        tag.putString("SlimPatchCombatMode", this.getCombatMode().name());
        tag.putString("SlimPatchFollowMode", this.getFollowMode().name());
        tag.putBoolean("SlimPatchHideArmor", this.isArmorHidden());
        tag.putBoolean("SlimPatchMuted", this.isMuted());
        tag.putDouble("SlimPatchBaseMaxHealth", this.getBaseMaxHealth());
        tag.putFloat("SlimPatchBonusHealth", this.getBonusHealth());
        // An empty stack removes the key, so a stale item cannot come back on the next load.
        if (this.persistentMainHandItem.isEmpty()) {
            tag.remove("PersistentMainHand");
        } else {
            tag.put("PersistentMainHand", this.persistentMainHandItem.save(this.registryAccess()));
        }
        CompoundTag equipmentTag = new CompoundTag();
        NonNullList<ItemStack> items = NonNullList.withSize(this.equipmentInventory.getContainerSize(), ItemStack.EMPTY);
        for (int slot = 0; slot < this.equipmentInventory.getContainerSize(); slot++) {
            items.set(slot, this.equipmentInventory.getItem(slot));
        }
        // ContainerHelper writes only non-empty slots with their indices, and loading rebuilds the
        // list at full size.
        ContainerHelper.saveAllItems(equipmentTag, items, this.registryAccess());
        tag.put("EquipmentInventory", equipmentTag);
    }
}
