/*
 * Records a persistent death record when an eligible villager or human zombie villager dies, and
 * tries to mark the death with a grave block. Each death handler checks for an existing record
 * under the villager's historical UUID, builds a VillagerDeathRecord from the live entity or from
 * the zombie's saved compound, runs the placement-or-fallback chain, then stores the record and
 * notifies related online players only if a block was placed. Placement tries the death spot and
 * nearby rings, then gives a grave item to an online player, then scans the surface at wider
 * rings. clearGraveForHistoricalEntityUuid reverses this, removing the block only when its block
 * entity carries the same record id.
 */
package com.renratec.slimpatch.graves;

import com.renratec.slimpatch.ModBlocks;
import com.renratec.slimpatch.blockentity.GraveBlockEntity;
import com.renratec.slimpatch.entity.CommandableVillager;
import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.entity.VillagerFamilyData;
import com.renratec.slimpatch.entity.VillagerRelationshipData;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;
import com.renratec.slimpatch.item.GraveBlockItem;
import com.renratec.slimpatch.util.SkinPathHelper;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.slf4j.Logger;

public final class GravePlacementHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Largest ring searched around the death position at each height; rings are square (Chebyshev
     * distance), so radii 1 through 10 cover a 21x21 area.
     */
    private static final int LOCAL_PLACEMENT_RADIUS = 10;
    /**
     * Heights tried after the death height fails, in this order: one above, one below, then two
     * above.
     */
    private static final int[] LOCAL_VERTICAL_OFFSETS = new int[]{1, -1, 2};
    /**
     * Only these exact rings are scanned at surface height, not the radii between them, so a spot
     * exactly 20 blocks out is never a candidate.
     */
    private static final int[] SURFACE_FALLBACK_RADII = new int[]{16, 24, 32, 48, 64};

    /**
     * Holds only static methods, so no instances are made.
     */
    private GravePlacementHandler() {
    }

    /**
     * Zombie path: all villager data comes from the compound kept in the zombie's persistent data
     * rather than from live fields, and nothing happens when that compound is missing or fails the
     * eligibility rules below.
     */
    public static void handleZombieVillagerDeath(ServerLevel level, HumanZombieVillagerEntity zombieVillager) {
        if (level == null || zombieVillager == null) {
            return;
        }

        // getCompound returns an empty compound for a missing key, so a zombie that never carried
        // villager data falls through to the isEmpty check.
        CompoundTag savedData = zombieVillager.getPersistentData().getCompound("slimpatch_saved_data");
        if (savedData.isEmpty() || !shouldCreateDeathRecord(savedData)) {
            return;
        }

        try {
            // The record is keyed by the UUID the villager had before it turned, not the zombie's
            // own UUID; without it the death cannot be linked to the villager, so nothing is
            // recorded.
            UUID villagerUuid = savedData.hasUUID("SlimPatchHistoricalEntityUuid")
                    ? savedData.getUUID("SlimPatchHistoricalEntityUuid")
                    : null;
            if (villagerUuid == null) {
                return;
            }

            GraveSavedData graveData = GraveSavedData.get(level.getServer());
            // A second death event for the same historical UUID leaves the first record and grave
            // untouched.
            if (graveData.getRecordByHistoricalEntityUuid(villagerUuid) != null) {
                return;
            }

            VillagerDeathRecord record = createZombieRecord(level, zombieVillager, savedData, villagerUuid);
            // Placement runs before putRecord so the stored record already holds the grave
            // coordinates and placed flag; the zombie's current UUID is used only in log messages.
            handleGravePlacementOrFallback(level, zombieVillager.blockPosition(), record, zombieVillager.getUUID());
            graveData.putRecord(record);

            // Players are told only when a block now exists; the item and no-position fallbacks
            // stay silent.
            if (record.isGravePlaced()) {
                notifyRelatedPlayers(level, record);
            }
        } catch (Exception ex) {
            // Any exception is logged and not rethrown, so the caller's death handling continues.
            LOGGER.error("Failed to create villager grave record from zombie villager {}", zombieVillager.getUUID(), ex);
        }
    }

    /**
     * Drops the record for a historical UUID and, when possible, its block. The block is removed
     * only if the stored dimension id parses and exists, the chunk is loaded and the block entity
     * there holds this record id; otherwise only the record is removed.
     */
    public static void clearGraveForHistoricalEntityUuid(ServerLevel level, UUID historicalEntityUuid) {
        if (level == null || historicalEntityUuid == null) {
            return;
        }

        GraveSavedData graveData = GraveSavedData.get(level.getServer());
        VillagerDeathRecord record = graveData.getRecordByHistoricalEntityUuid(historicalEntityUuid);
        if (record == null) {
            return;
        }

        if (record.isGravePlaced() && !record.getGraveDimension().isEmpty()) {
            ResourceLocation dimensionId = ResourceLocation.tryParse(record.getGraveDimension());
            if (dimensionId != null) {
                ServerLevel graveLevel = level.getServer().getLevel(
                        ResourceKey.create(Registries.DIMENSION, dimensionId)
                );
                if (graveLevel != null) {
                    BlockPos gravePos = new BlockPos(record.getGraveX(), record.getGraveY(), record.getGraveZ());
                    // hasChunkAt keeps this from loading a chunk just to remove the block; an
                    // unloaded grave is left standing.
                    if (graveLevel.hasChunkAt(gravePos)) {
                        BlockEntity blockEntity = graveLevel.getBlockEntity(gravePos);
                        // Matching the record id keeps a different grave or block now at the same
                        // coordinates from being removed.
                        if (blockEntity instanceof GraveBlockEntity graveBlockEntity
                                && record.getRecordId().equals(graveBlockEntity.getRecordId())) {
                            graveLevel.removeBlock(gravePos, false);
                        }
                    }
                }
            }
        }

        // Runs whenever a record was found, whether or not a block was removed.
        graveData.removeRecord(record.getRecordId());
    }

    /**
     * Live villager path: eligibility is decided by VillagerGraveEligibility from the entity, and
     * the record is keyed by the villager's own UUID.
     */
    public static void handleVillagerDeath(ServerLevel level, Villager villager) {
        if (level == null || villager == null || !VillagerGraveEligibility.shouldCreateDeathRecord(villager)) {
            return;
        }

        try {
            GraveSavedData graveData = GraveSavedData.get(level.getServer());
            if (graveData.getRecordByHistoricalEntityUuid(villager.getUUID()) != null) {
                return;
            }

            // An exception here, such as a codec failure while serializing, reaches the catch
            // before any block is placed, so neither a grave nor a record is stored.
            VillagerDeathRecord record = createRecord(level, villager);
            handleGravePlacementOrFallback(level, villager.blockPosition(), record, villager.getUUID());
            graveData.putRecord(record);

            if (record.isGravePlaced()) {
                notifyRelatedPlayers(level, record);
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to create villager grave record for {}", villager.getUUID(), ex);
        }
    }

    /**
     * Builds a record from a live villager. Kind and gender both come from the
     * FemaleVillagerEntity check, so any other class, including a plain vanilla villager, is
     * recorded as male; only the male and female subclasses get relationship, skin and shared
     * data, and only FamilyVillager implementers get family fields.
     */
    private static VillagerDeathRecord createRecord(ServerLevel level, Villager villager) {
        VillagerDeathRecord record = new VillagerDeathRecord();
        // A fresh random id per death links the record, the grave block entity and any grave item
        // made for it.
        record.setRecordId(UUID.randomUUID());
        record.setHistoricalEntityUuid(villager.getUUID());
        record.setState(VillagerDeathRecordState.ACTIVE);
        record.setCreatedGameTime(level.getGameTime());
        record.setDisplayName(villager.getName().getString());
        record.setEntityKind(villager instanceof FemaleVillagerEntity ? "female" : "male");
        record.setGender(villager instanceof FemaleVillagerEntity ? "female" : "male");
        record.setLastKnownDimension(level.dimension().location().toString());
        record.setLastKnownX(villager.blockPosition().getX());
        record.setLastKnownY(villager.blockPosition().getY());
        record.setLastKnownZ(villager.blockPosition().getZ());
        // Stays false until tryPlaceGraveBlock succeeds.
        record.setGravePlaced(false);

        if (villager instanceof MaleVillagerEntity male) {
            populateFromMale(record, male);
        } else if (villager instanceof FemaleVillagerEntity female) {
            populateFromFemale(record, female);
        }

        // These overwrite nothing set above; the age and relationship stage are stored by enum
        // name.
        if (villager instanceof FamilyVillager familyVillager) {
            record.setAgeStage(familyVillager.getAgeStage().name());
            record.setParentPlayerUuid(familyVillager.getParentPlayerUuid());
            record.setParentPlayerName(familyVillager.getParentPlayerName());
            record.setFamilyOwnerPlayerUuid(familyVillager.getFamilyOwnerPlayerUuid());
            record.setFamilyOwnerPlayerName(familyVillager.getFamilyOwnerPlayerName());
            record.setSpousePlayerUuid(familyVillager.getSpousePlayerUuid());
            record.setSpousePlayerName(familyVillager.getSpousePlayerName());
            record.setRelationshipStage(familyVillager.getRelationshipStage().name());
        }

        return record;
    }

    /**
     * Builds a record from the zombie's saved compound; the display name, gender and every other
     * field come from that compound, with the zombie itself used only for position, level time and
     * the gender fallback.
     */
    private static VillagerDeathRecord createZombieRecord(
            ServerLevel level,
            HumanZombieVillagerEntity zombieVillager,
            CompoundTag savedData,
            UUID historicalEntityUuid
    ) {
        VillagerDeathRecord record = new VillagerDeathRecord();
        record.setRecordId(UUID.randomUUID());
        record.setHistoricalEntityUuid(historicalEntityUuid);
        record.setState(VillagerDeathRecordState.ACTIVE);
        record.setCreatedGameTime(level.getGameTime());
        record.setDisplayName(resolveSavedDisplayName(savedData));
        // The saved gender wins over the zombie's current one; only a case-insensitive "female"
        // (e.g. "Female") gives female, and anything else, including an empty string, gives male.
        String gender = savedData.contains("slimpatch_gender")
                ? savedData.getString("slimpatch_gender")
                : zombieVillager.getGender();
        record.setEntityKind("female".equalsIgnoreCase(gender) ? "female" : "male");
        // Gender mirrors the normalized kind, not the raw saved string.
        record.setGender(record.getEntityKind());
        record.setLastKnownDimension(level.dimension().location().toString());
        record.setLastKnownX(zombieVillager.blockPosition().getX());
        record.setLastKnownY(zombieVillager.blockPosition().getY());
        record.setLastKnownZ(zombieVillager.blockPosition().getZ());
        record.setGravePlaced(false);
        // Fills the remaining fields, with defaults for missing keys, so the record is complete
        // even from sparse data.
        populateFromSavedData(record, savedData);
        return record;
    }

    /**
     * hasCustomSkin follows whether a saved skin input exists, not whether a custom path resolved.
     */
    private static void populateFromMale(VillagerDeathRecord record, MaleVillagerEntity male) {
        record.setRelationship(male.getRelationship());
        record.setGoldenRelationship(male.getGoldenRelationship());
        record.setPersonality(male.getPersonality().name());
        record.setSkinIndex(male.getSkinIndex());
        record.setSavedSkinInput(male.getSavedSkinInput());
        record.setHasCustomSkin(!male.getSavedSkinInput().isEmpty());
        record.setSkinResourcePath(resolveSkinResourcePath(
                male,
                "male",
                male.getSkinIndex(),
                male.getSavedSkinInput(),
                male.getCustomSkinPath()
        ));
        // The same object is passed in both roles, as the Villager for saving and as the
        // CommandableVillager for command and health data.
        populateSharedData(record, male, male);
    }

    private static void populateFromFemale(VillagerDeathRecord record, FemaleVillagerEntity female) {
        record.setRelationship(female.getRelationship());
        record.setGoldenRelationship(female.getGoldenRelationship());
        record.setPersonality(female.getPersonality().name());
        record.setSkinIndex(female.getSkinIndex());
        record.setSavedSkinInput(female.getSavedSkinInput());
        record.setHasCustomSkin(!female.getSavedSkinInput().isEmpty());
        record.setSkinResourcePath(resolveSkinResourcePath(
                female,
                "female",
                female.getSkinIndex(),
                female.getSavedSkinInput(),
                female.getCustomSkinPath()
        ));
        populateSharedData(record, female, female);
    }

    /**
     * Serializes the villager's full save data into a scratch tag and keeps only four vanilla keys
     * (VillagerData, Xp, Offers, FoodLevel), copying the nested tags; keys absent from the save
     * are simply left out.
     */
    private static void populateSharedData(VillagerDeathRecord record, Villager villager, CommandableVillager commandableVillager) {
        CompoundTag saved = new CompoundTag();
        villager.addAdditionalSaveData(saved);

        CompoundTag vanillaVillagerData = new CompoundTag();
        if (saved.contains("VillagerData")) {
            vanillaVillagerData.put("VillagerData", saved.get("VillagerData").copy());
        }
        if (saved.contains("Xp")) {
            vanillaVillagerData.putInt("Xp", saved.getInt("Xp"));
        }
        if (saved.contains("Offers")) {
            vanillaVillagerData.put("Offers", saved.get("Offers").copy());
        }
        if (saved.contains("FoodLevel")) {
            vanillaVillagerData.putByte("FoodLevel", saved.getByte("FoodLevel"));
        }
        record.setVanillaVillagerData(vanillaVillagerData);

        CompoundTag relationshipData = new CompoundTag();
        // Relationship and command data are saved through their own helpers into separate
        // compounds, which collectRelatedPlayerUuids and findPreferredOnlineRecipient later read.
        VillagerRelationshipData.save(relationshipData, villager);
        record.setRelationshipData(relationshipData);

        CompoundTag commandData = new CompoundTag();
        VillagerCommandHandler.save(commandData, commandableVillager);
        record.setCommandData(commandData);

        record.setBaseMaxHealth(commandableVillager.getBaseMaxHealth());
        record.setBonusHealth(commandableVillager.getBonusHealth());

        VillagerData villagerData = villager.getVillagerData();
        // Type and profession are stored as registry ids in namespace:path form rather than as
        // objects, so the record stays plain strings.
        record.setVillagerType(BuiltInRegistries.VILLAGER_TYPE.getKey(villagerData.getType()).toString());
        record.setVillagerProfession(BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession()).toString());
        record.setVillagerLevel(villagerData.getLevel());
        record.setVillagerXp(villager.getVillagerXp());

        CompoundTag villagerDataTag = new CompoundTag();
        // getOrThrow throws if encoding fails; the exception ends record creation and is caught by
        // the death handler.
        villagerDataTag.put("VillagerData", VillagerData.CODEC.encodeStart(NbtOps.INSTANCE, villagerData).getOrThrow());
        record.setVillagerDataTag(villagerDataTag);

        MerchantOffers offers = villager.getOffers();
        // offersData is left at the record's default when the villager has no offers; the
        // registry-aware context is needed because offers hold item stacks.
        if (!offers.isEmpty()) {
            CompoundTag offersData = new CompoundTag();
            offersData.put("Offers", MerchantOffers.CODEC.encodeStart(villager.registryAccess().createSerializationContext(NbtOps.INSTANCE), offers).getOrThrow());
            record.setOffersData(offersData);
        }
    }

    /**
     * Resolves a skin path in this order: a custom path that parses as a ResourceLocation; the raw
     * custom path if it does not parse but a saved skin input exists; a generated path from gender
     * and index; otherwise "". For example, an empty custom path with skinIndex 0 gives "".
     */
    private static String resolveSkinResourcePath(Villager villager, String gender, int skinIndex, String savedSkinInput, String customSkinPath) {
        if (customSkinPath != null && !customSkinPath.isEmpty()) {
            ResourceLocation customLocation = ResourceLocation.tryParse(customSkinPath);
            if (customLocation != null) {
                return customLocation.toString();
            }

            // A custom path that fails to parse, such as one with spaces or capitals, is kept
            // as-is only when the player supplied skin input.
            if (savedSkinInput != null && !savedSkinInput.isEmpty()) {
                return customSkinPath;
            }
        }
        // An index of 0 or below means no generated skin, so SkinPathHelper is not asked.
        if (gender != null && !gender.isEmpty() && skinIndex > 0) {
            ResourceLocation resourceLocation = SkinPathHelper.getSkin(gender, skinIndex, villager.level());
            if (resourceLocation != null) {
                return resourceLocation.toString();
            }
        }
        return "";
    }

    /**
     * Each scalar falls back to a default (0, "", or "ADULT" for age) when its key is absent.
     * Compound and villager fields keep the record's own values when their keys are missing.
     */
    private static void populateFromSavedData(VillagerDeathRecord record, CompoundTag savedData) {
        record.setRelationship(savedData.contains("slimpatch_relationship")
                ? savedData.getFloat("slimpatch_relationship") : 0.0f);
        record.setGoldenRelationship(savedData.contains("SlimPatchGoldenRelationship")
                ? savedData.getFloat("SlimPatchGoldenRelationship") : 0.0f);
        record.setPersonality(savedData.contains("slimpatch_personality")
                ? savedData.getString("slimpatch_personality") : "");
        record.setSkinIndex(savedData.contains("slimpatch_skin")
                ? savedData.getInt("slimpatch_skin") : 0);
        record.setSavedSkinInput(savedData.contains("SavedSkinInput")
                ? savedData.getString("SavedSkinInput") : "");
        // The saved custom path is used directly, without the parsing that resolveSkinResourcePath
        // applies to live villagers.
        record.setSkinResourcePath(savedData.contains("CustomSkinPath")
                ? savedData.getString("CustomSkinPath") : "");
        // Same rule as the live path: custom only when saved skin input is non-empty.
        record.setHasCustomSkin(!record.getSavedSkinInput().isEmpty());
        record.setAgeStage(savedData.contains("SlimPatchAgeStage")
                ? savedData.getString("SlimPatchAgeStage") : "ADULT");
        record.setParentPlayerUuid(VillagerFamilyData.readParentPlayerUuid(savedData));
        record.setParentPlayerName(VillagerFamilyData.readOptionalString(savedData, "SlimPatchParentPlayerName"));
        record.setFamilyOwnerPlayerUuid(VillagerFamilyData.readFamilyOwnerPlayerUuid(savedData));
        record.setFamilyOwnerPlayerName(VillagerFamilyData.readOptionalString(savedData, "SlimPatchFamilyOwnerPlayerName"));
        record.setSpousePlayerUuid(VillagerFamilyData.readSpousePlayerUuid(savedData));
        record.setSpousePlayerName(VillagerFamilyData.readOptionalString(savedData, "SlimPatchSpousePlayerName"));
        record.setRelationshipStage(savedData.contains("SlimPatchRelationshipStage")
                ? savedData.getString("SlimPatchRelationshipStage") : "");
        record.setBaseMaxHealth(savedData.contains("SlimPatchBaseMaxHealth")
                ? savedData.getDouble("SlimPatchBaseMaxHealth") : 0.0d);
        record.setBonusHealth(savedData.contains("SlimPatchBonusHealth")
                ? savedData.getFloat("SlimPatchBonusHealth") : 0.0f);
        // Entries under these keys that are not compounds are ignored rather than read as empty.
        if (savedData.contains("VanillaVillagerData", Tag.TAG_COMPOUND)) {
            record.setVanillaVillagerData(savedData.getCompound("VanillaVillagerData"));
        }
        if (savedData.contains("VillagerDataTag", Tag.TAG_COMPOUND)) {
            record.setVillagerDataTag(savedData.getCompound("VillagerDataTag"));
        }
        if (savedData.contains("OffersData", Tag.TAG_COMPOUND)) {
            record.setOffersData(savedData.getCompound("OffersData"));
        }
        if (savedData.contains("RelationshipData", Tag.TAG_COMPOUND)) {
            record.setRelationshipData(savedData.getCompound("RelationshipData"));
        }
        if (savedData.contains("CommandData", Tag.TAG_COMPOUND)) {
            record.setCommandData(savedData.getCompound("CommandData"));
        }
        // Type, profession, level and XP are set only when present, unlike the scalars above which
        // always receive a default.
        if (savedData.contains("VillagerType")) {
            record.setVillagerType(savedData.getString("VillagerType"));
        }
        if (savedData.contains("VillagerProfession")) {
            record.setVillagerProfession(savedData.getString("VillagerProfession"));
        }
        if (savedData.contains("VillagerLevel")) {
            record.setVillagerLevel(savedData.getInt("VillagerLevel"));
        }
        if (savedData.contains("VillagerXp")) {
            record.setVillagerXp(savedData.getInt("VillagerXp"));
        }
    }

    /**
     * Zombie eligibility; any one condition is enough. Relationship scores qualify at 3.0 or more
     * (3.0 passes, 2.99 fails), golden scores above 0, any family link, a DATING stage, or a
     * FOLLOW or STAY command with an owner. Empty data never qualifies.
     */
    private static boolean shouldCreateDeathRecord(CompoundTag savedData) {
        if (savedData == null || savedData.isEmpty()) {
            return false;
        }

        // A missing compound reads as empty, so the loop does nothing.
        CompoundTag relationships = savedData.getCompound("SlimPatchRelationships");
        for (String key : relationships.getAllKeys()) {
            // getFloat reads non-numeric entries as 0, so they never reach the threshold.
            if (relationships.getFloat(key) >= 3.0f) {
                return true;
            }
        }

        if (savedData.contains("slimpatch_relationship")
                && savedData.getFloat("slimpatch_relationship") >= 3.0f) {
            return true;
        }

        if (VillagerFamilyData.readParentPlayerUuid(savedData) != null
                || VillagerFamilyData.readFamilyOwnerPlayerUuid(savedData) != null
                || VillagerFamilyData.readSpousePlayerUuid(savedData) != null) {
            return true;
        }

        CompoundTag goldenRelationships = savedData.getCompound("SlimPatchGoldenRelationships");
        for (String key : goldenRelationships.getAllKeys()) {
            if (goldenRelationships.getFloat(key) > 0.0f) {
                return true;
            }
        }

        if (savedData.contains("SlimPatchRelationshipStage")) {
            String stage = savedData.getString("SlimPatchRelationshipStage");
            // DATING qualifies on its own; MARRIED is tested together with the spouse UUID.
            if (VillagerRelationshipStage.DATING.name().equals(stage)
                    || (VillagerFamilyData.readSpousePlayerUuid(savedData) != null
                    && VillagerRelationshipStage.MARRIED.name().equals(stage))) {
                return true;
            }
        }

        // A command counts only when it is FOLLOW or STAY and an owner UUID is stored alongside
        // it.
        if (savedData.contains("SlimPatchCommand")) {
            String command = savedData.getString("SlimPatchCommand");
            if ((VillagerCommandState.FOLLOW.name().equals(command)
                    || VillagerCommandState.STAY.name().equals(command))
                    && savedData.hasUUID("SlimPatchCommandOwnerUuid")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The saved name is a JSON text component; it is parsed with empty registry access and reduced
     * to plain text, and "" is returned when it is missing or renders as empty.
     */
    private static String resolveSavedDisplayName(CompoundTag savedData) {
        if (savedData.contains("SavedName") && !savedData.getString("SavedName").isEmpty()) {
            Component component = Component.Serializer.fromJson(savedData.getString("SavedName"), RegistryAccess.EMPTY);
            if (component != null && !component.getString().isEmpty()) {
                return component.getString();
            }
        }
        return "";
    }

    /**
     * Tells every related player who is online anywhere on the server, since the player list is
     * server-wide; offline UUIDs are skipped. An empty display name is replaced by a translatable
     * unknown label.
     */
    private static void notifyRelatedPlayers(ServerLevel level, VillagerDeathRecord record) {
        if (level == null || level.getServer() == null || record == null) {
            return;
        }

        Set<UUID> playerUuids = collectRelatedPlayerUuids(record);
        Component name = record.getDisplayName().isEmpty()
                ? Component.translatable("gui.slimpatch.grave.unknown")
                : Component.literal(record.getDisplayName());

        for (UUID playerUuid : playerUuids) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerUuid);
            if (player == null) {
                continue;
            }

            // true shows the message in the action bar rather than in chat.
            player.displayClientMessage(
                    Component.translatable("message.slimpatch.grave.villager_died", name),
                    true
            );
            // Played only to this player, at volume 1.2 and pitch 0.8.
            player.playNotifySound(SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 1.2f, 0.8f);
        }
    }

    /**
     * Fallback chain, stopping at the first success: place near the death spot, give a grave item
     * to an online recipient, place on the surface further out. If all fail, the record keeps
     * gravePlaced false and only warnings are logged.
     */
    private static void handleGravePlacementOrFallback(
            ServerLevel level,
            BlockPos deathPos,
            VillagerDeathRecord record,
            UUID villagerUuid
    ) {
        BlockPos gravePos = findPlacementPos(level, deathPos);
        if (tryPlaceGraveBlock(level, gravePos, record)) {
            return;
        }

        // gravePos is null when no nearby candidate exists, so this warning appears only when a
        // candidate was found but setBlock refused it.
        if (gravePos != null) {
            LOGGER.warn(
                    "Failed to place villager grave block for villager {} at {} in {}",
                    villagerUuid,
                    formatPos(gravePos),
                    level.dimension().location()
            );
        }

        // The recipient can be a related player in another dimension, or the nearest player in
        // this level.
        ServerPlayer preferredRecipient = findPreferredOnlineRecipient(level, record);
        if (preferredRecipient != null) {
            ItemStack graveItem = GraveBlockItem.createStackWithRecord(
                    ModBlocks.GRAVE.get(),
                    record.getRecordId(),
                    record.getDisplayName()
            );
            // If the inventory cannot take the item, the stack is dropped at the player instead of
            // being lost.
            if (preferredRecipient.getInventory().add(graveItem)) {
                LOGGER.warn(
                        "Delivered villager grave item to {} because the grave block could not be placed for villager {}",
                        preferredRecipient.getGameProfile().getName(),
                        villagerUuid
                );
                return;
            }

            // When drop yields no entity, a fresh item entity is spawned in the death level at the
            // player's coordinates.
            ItemEntity itemEntity = preferredRecipient.drop(graveItem, false);
            if (itemEntity == null) {
                itemEntity = new ItemEntity(
                        level,
                        preferredRecipient.getX(),
                        preferredRecipient.getY(),
                        preferredRecipient.getZ(),
                        graveItem
                );
                level.addFreshEntity(itemEntity);
            }
            LOGGER.warn(
                    "Dropped villager grave item near {} because their inventory was full for villager {}",
                    preferredRecipient.getGameProfile().getName(),
                    villagerUuid
            );
            return;
        }

        // Reached only when no recipient exists, which needs no related player online and no
        // player in this level.
        LOGGER.warn(
                "No online player found for villager {} grave item fallback near {} in {}",
                villagerUuid,
                formatPos(deathPos),
                level.dimension().location()
        );

        // Wider surface search, used only after the item fallback had no recipient.
        BlockPos fallbackSurfacePos = findSurfaceFallbackPos(level, deathPos);
        if (tryPlaceGraveBlock(level, fallbackSurfacePos, record)) {
            LOGGER.warn(
                    "Placed villager grave using fallback search for villager {} from {} to {} in {}",
                    villagerUuid,
                    formatPos(deathPos),
                    formatPos(fallbackSurfacePos),
                    level.dimension().location()
            );
            return;
        }

        LOGGER.warn(
                "No valid grave position found for villager {} near {} in {}",
                villagerUuid,
                formatPos(deathPos),
                level.dimension().location()
        );
    }

    /**
     * Places the grave with flag 3, which notifies neighbours and sends the change to clients. The
     * record is updated only after setBlock succeeds; the block entity is then stamped with the
     * record id, which clearGraveForHistoricalEntityUuid matches, and the cached name. True is
     * returned even if the block entity is not a GraveBlockEntity.
     */
    private static boolean tryPlaceGraveBlock(ServerLevel level, BlockPos gravePos, VillagerDeathRecord record) {
        if (level == null || gravePos == null || record == null) {
            return false;
        }

        if (!level.setBlock(gravePos, ModBlocks.GRAVE.get().defaultBlockState(), 3)) {
            return false;
        }

        record.setGraveDimension(level.dimension().location().toString());
        record.setGraveX(gravePos.getX());
        record.setGraveY(gravePos.getY());
        record.setGraveZ(gravePos.getZ());
        record.setGravePlaced(true);

        BlockEntity blockEntity = level.getBlockEntity(gravePos);
        if (blockEntity instanceof GraveBlockEntity graveBlockEntity) {
            graveBlockEntity.setRecordId(record.getRecordId());
            graveBlockEntity.setCachedDisplayName(record.getDisplayName());
        }
        return true;
    }

    /**
     * Picks who gets a grave item: the command owner if online; else the first online related
     * player in set order (parent, family owner, spouse, relationship keys, golden keys, command
     * target); else the nearest player in this level, or null if it has none.
     */
    private static ServerPlayer findPreferredOnlineRecipient(ServerLevel level, VillagerDeathRecord record) {
        if (level == null || level.getServer() == null || record == null) {
            return null;
        }

        CompoundTag commandData = record.getCommandData();
        if (commandData.hasUUID("SlimPatchCommandOwnerUuid")) {
            ServerPlayer directOwner = level.getServer().getPlayerList().getPlayer(commandData.getUUID("SlimPatchCommandOwnerUuid"));
            if (directOwner != null) {
                return directOwner;
            }
        }

        Set<UUID> relatedPlayers = collectRelatedPlayerUuids(record);
        // The owner is already known to be offline here, so it is removed before the loop.
        if (commandData.hasUUID("SlimPatchCommandOwnerUuid")) {
            relatedPlayers.remove(commandData.getUUID("SlimPatchCommandOwnerUuid"));
        }
        for (UUID playerUuid : relatedPlayers) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerUuid);
            if (player != null) {
                return player;
            }
        }

        ServerPlayer nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            // Squared distances are only compared; players at 25 and 100 squared blocks from the
            // last known spot pick the first.
            double distance = player.blockPosition().distSqr(new BlockPos(record.getLastKnownX(), record.getLastKnownY(), record.getLastKnownZ()));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }
        return nearestPlayer;
    }

    /**
     * The insertion-ordered set keeps each player once even when they hold several roles, and
     * fixes the order used by findPreferredOnlineRecipient. Relationship maps are read from the
     * record's relationship compound.
     */
    private static Set<UUID> collectRelatedPlayerUuids(VillagerDeathRecord record) {
        Set<UUID> playerUuids = new LinkedHashSet<>();
        addPlayerUuid(playerUuids, record.getParentPlayerUuid());
        addPlayerUuid(playerUuids, record.getFamilyOwnerPlayerUuid());
        addPlayerUuid(playerUuids, record.getSpousePlayerUuid());

        CompoundTag relationshipData = record.getRelationshipData();
        CompoundTag relationships = relationshipData.getCompound("SlimPatchRelationships");
        // Keys are player UUID strings; those that do not parse are skipped by the string
        // overload.
        for (String key : relationships.getAllKeys()) {
            if (relationships.getFloat(key) >= 3.0f) {
                addPlayerUuid(playerUuids, key);
            }
        }

        CompoundTag goldenRelationships = relationshipData.getCompound("SlimPatchGoldenRelationships");
        for (String key : goldenRelationships.getAllKeys()) {
            if (goldenRelationships.getFloat(key) > 0.0f) {
                addPlayerUuid(playerUuids, key);
            }
        }

        CompoundTag commandData = record.getCommandData();
        if (commandData.contains("SlimPatchCommand")) {
            String command = commandData.getString("SlimPatchCommand");
            // The owner is added for both commands, the target only for FOLLOW.
            if (VillagerCommandState.FOLLOW.name().equals(command)
                    || VillagerCommandState.STAY.name().equals(command)) {
                if (commandData.hasUUID("SlimPatchCommandOwnerUuid")) {
                    addPlayerUuid(playerUuids, commandData.getUUID("SlimPatchCommandOwnerUuid"));
                }
                if (VillagerCommandState.FOLLOW.name().equals(command)
                        && commandData.hasUUID("SlimPatchCommandTarget")) {
                    addPlayerUuid(playerUuids, commandData.getUUID("SlimPatchCommandTarget"));
                }
            }
        }

        return playerUuids;
    }

    private static void addPlayerUuid(Set<UUID> playerUuids, UUID playerUuid) {
        if (playerUuid != null) {
            playerUuids.add(playerUuid);
        }
    }

    /**
     * Ignores null, empty and unparsable strings, so one bad key does not stop collection.
     */
    private static void addPlayerUuid(Set<UUID> playerUuids, String playerUuid) {
        if (playerUuid == null || playerUuid.isEmpty()) {
            return;
        }
        try {
            playerUuids.add(UUID.fromString(playerUuid));
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Search order: the death position, rings 1 to 10 at the death height, then for each offset
     * (+1, -1, +2) the column centre and its rings. The worst case checks 1 + 440 + 3 × 441 = 1764
     * positions before returning null.
     */
    private static BlockPos findPlacementPos(ServerLevel level, BlockPos deathPos) {
        if (isValidPlacementPos(level, deathPos)) {
            return deathPos;
        }

        for (int radius = 1; radius <= LOCAL_PLACEMENT_RADIUS; radius++) {
            BlockPos sameLevelCandidate = findValidPlacementInRing(level, deathPos, radius, 0);
            if (sameLevelCandidate != null) {
                return sameLevelCandidate;
            }
        }

        for (int yOffset : LOCAL_VERTICAL_OFFSETS) {
            BlockPos centerCandidate = deathPos.offset(0, yOffset, 0);
            if (isValidPlacementPos(level, centerCandidate)) {
                return centerCandidate;
            }

            for (int radius = 1; radius <= LOCAL_PLACEMENT_RADIUS; radius++) {
                BlockPos candidate = findValidPlacementInRing(level, deathPos, radius, yOffset);
                if (candidate != null) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Scans each listed ring with every candidate set on top of the highest motion-blocking
     * non-leaf block of its column, ignoring the death height. The five rings hold 8 ×
     * (16+24+32+48+64) = 1472 candidates, and the first valid one wins.
     */
    private static BlockPos findSurfaceFallbackPos(ServerLevel level, BlockPos deathPos) {
        for (int radius : SURFACE_FALLBACK_RADII) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The loop visits the whole square but keeps only its border; for radius 16
                    // that is 128 of 1089 positions.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    int x = deathPos.getX() + dx;
                    int z = deathPos.getZ() + dz;
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos candidate = new BlockPos(x, y, z);
                    if (isValidPlacementPos(level, candidate)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first valid position on the square ring at the given height offset, or null.
     * With dx as the outer loop, the side at dx = -radius is checked first, scanning dz upward.
     */
    private static BlockPos findValidPlacementInRing(ServerLevel level, BlockPos center, int radius, int yOffset) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                    continue;
                }

                BlockPos candidate = center.offset(dx, yOffset, dz);
                if (isValidPlacementPos(level, candidate)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Formats as "x,y,z" for log lines; null prints as "null" so warnings never fail.
     */
    private static String formatPos(BlockPos pos) {
        if (pos == null) {
            return "null";
        }
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * A spot is valid when it is replaceable, not liquid, holds no block entity and is not a bed,
     * and the block below is solid, not liquid, with a sturdy top face. Air over stone passes; air
     * over air or a water source fails.
     */
    private static boolean isValidPlacementPos(ServerLevel level, BlockPos pos) {
        BlockState currentState = level.getBlockState(pos);
        BlockState belowState = level.getBlockState(pos.below());
        if (currentState.liquid()) {
            return false;
        }
        if (!currentState.canBeReplaced()) {
            return false;
        }
        if (currentState.hasBlockEntity() || currentState.getBlock() instanceof BedBlock) {
            return false;
        }
        if (belowState.isAir() || belowState.liquid()) {
            return false;
        }
        return belowState.isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
