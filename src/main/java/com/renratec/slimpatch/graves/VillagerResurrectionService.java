/*
 * Restores a dead villager from a stored death record when a player uses an item on its grave.
 * tryResurrect is the only public entry point. It rejects records that are not ACTIVE, or whose
 * original or earlier restored entity is still alive in any level. It then builds a male or female
 * villager, finds a free spot, copies the record onto it and adds it to the world. Only after that
 * does it charge the item, save the record as RESTORED through GraveSavedData and remove the grave
 * block. Every failure shows an action-bar message and returns false before the record is touched.
 */
package com.renratec.slimpatch.graves;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;
import com.renratec.slimpatch.entity.VillagerAgeStage;
import com.renratec.slimpatch.entity.VillagerCommandHandler;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.slimpatch.entity.VillagerHealthHandler;
import com.renratec.slimpatch.entity.VillagerPersonality;
import com.renratec.slimpatch.entity.VillagerRelationshipData;
import com.renratec.slimpatch.entity.VillagerRelationshipStage;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

public final class VillagerResurrectionService {
    /**
     * Persistent-data key on the restored villager holding the UUID of the entity that died,
     * because the new entity has its own UUID, which is stored separately on the record as the
     * restored living UUID.
     */
    public static final String HISTORICAL_ENTITY_UUID_TAG = "SlimPatchHistoricalEntityUuid";

    private VillagerResurrectionService() {
    }

    /**
     * Returns true only when a villager was actually added to the level. heldStack is shrunk by
     * one only after that succeeds, and never for players with instabuild.
     */
    public static boolean tryResurrect(ServerPlayer player, ServerLevel level, VillagerDeathRecord record, ItemStack heldStack, BlockPos gravePos) {
        if (player == null || level == null || record == null || heldStack == null || gravePos == null) {
            return false;
        }
        if (record.getState() != VillagerDeathRecordState.ACTIVE) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.already_restored"), true);
            return false;
        }

        // Both the original UUID and any earlier restoration's UUID are checked across all server
        // levels, so one record cannot produce two live copies.
        Entity livingEntity = findLivingEntity(level.getServer(), record.getHistoricalEntityUuid());
        if (livingEntity != null) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.already_restored"), true);
            return false;
        }
        if (record.getRestoredLivingUuid() != null && findLivingEntity(level.getServer(), record.getRestoredLivingUuid()) != null) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.already_restored"), true);
            return false;
        }

        // Entity creation and the spawn search both run before any data is applied, so a failure
        // here leaves nothing to undo.
        Villager villager = createVillager(level, record);
        if (villager == null) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.resurrection_failed"), true);
            return false;
        }

        BlockPos spawnPos = findSpawnPos(level, gravePos);
        if (spawnPos == null) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.no_space"), true);
            return false;
        }

        // Record data is applied before the entity enters the level, so it spawns already
        // restored; the history tag is written after that.
        applyRecord(villager, record);
        villager.getPersistentData().putUUID(HISTORICAL_ENTITY_UUID_TAG, record.getHistoricalEntityUuid());
        // Centres the villager on the block and resets yaw and pitch to zero.
        villager.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, 0.0F, 0.0F);
        // If the level refuses the entity, this returns before any item cost or record change.
        if (!level.addFreshEntity(villager)) {
            player.displayClientMessage(Component.translatable("message.slimpatch.grave.resurrection_failed"), true);
            return false;
        }
        // Runs only once the entity is in the level, which refreshBrain depends on.
        finalizeRestoredVillager(villager, record, level);

        if (!player.getAbilities().instabuild) {
            heldStack.shrink(1);
        }

        // The RESTORED state and the new UUID are what later attempts check before they spawn
        // anything, so the record must be saved before returning.
        record.setState(VillagerDeathRecordState.RESTORED);
        record.setRestoredLivingUuid(villager.getUUID());
        GraveSavedData.get(level.getServer()).putRecord(record);

        // The grave block is removed only after the record has been saved.
        level.removeBlock(gravePos, false);
        level.sendParticles(ParticleTypes.ENCHANT, villager.getX(), villager.getY() + 1.0D, villager.getZ(), 32, 0.45D, 0.65D, 0.45D, 0.02D);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 1.0D, villager.getZ(), 12, 0.35D, 0.45D, 0.35D, 0.0D);
        level.playSound(null, gravePos, SoundEvents.TOTEM_USE, SoundSource.BLOCKS, 0.75F, 1.0F);

        // An empty display name is replaced with a translated "unknown" label.
        player.displayClientMessage(Component.translatable(
                "message.slimpatch.grave.resurrected",
                record.getDisplayName().isEmpty() ? Component.translatable("gui.slimpatch.grave.unknown") : Component.literal(record.getDisplayName())
        ), true);
        return true;
    }

    @Nullable
    private static Villager createVillager(ServerLevel level, VillagerDeathRecord record) {
        if ("female".equalsIgnoreCase(record.getEntityKind())) {
            return ModEntities.FEMALE_VILLAGER.get().create(level);
        }
        if ("male".equalsIgnoreCase(record.getEntityKind())) {
            return ModEntities.MALE_VILLAGER.get().create(level);
        }
        return "female".equalsIgnoreCase(record.getGender())
                ? ModEntities.FEMALE_VILLAGER.get().create(level)
                : ModEntities.MALE_VILLAGER.get().create(level);
    }

    /**
     * The order is snapshot, then custom name, then subtype fields, so the mod's own fields
     * override anything the snapshot loaded.
     */
    private static void applyRecord(Villager villager, VillagerDeathRecord record) {
        if (villager == null) {
            return;
        }
        applyVanillaVillagerSnapshot(villager, record);
        // The name is set only when non-empty, so an empty name leaves whatever the snapshot
        // loaded.
        if (!record.getDisplayName().isEmpty()) {
            villager.setCustomName(Component.literal(record.getDisplayName()));
            villager.setCustomNameVisible(true);
        }

        if (villager instanceof MaleVillagerEntity maleVillager) {
            applyToMale(maleVillager, record);
        } else if (villager instanceof FemaleVillagerEntity femaleVillager) {
            applyToFemale(femaleVillager, record);
        }
    }

    /**
     * Keep in step with applyToFemale; a field added to one must be added to the other.
     * applySharedVillagerData runs again here even after a snapshot, so the record's profession,
     * xp and offer fields override the snapshot's.
     */
    private static void applyToMale(MaleVillagerEntity villager, VillagerDeathRecord record) {
        applySharedVillagerData(villager, record);
        applyPersonality(villager, record.getPersonality());
        villager.setSkinIndex(record.getSkinIndex());
        villager.setSavedSkinInput(record.getSavedSkinInput());
        villager.setCustomSkinPath(record.getSkinResourcePath());
        villager.setRelationship(record.getRelationship());
        villager.setGoldenRelationship(record.getGoldenRelationship());
        villager.setParentPlayerUuid(record.getParentPlayerUuid());
        villager.setParentPlayerName(record.getParentPlayerName());
        villager.setFamilyOwnerPlayerUuid(record.getFamilyOwnerPlayerUuid());
        villager.setFamilyOwnerPlayerName(record.getFamilyOwnerPlayerName());
        villager.setSpousePlayerUuid(record.getSpousePlayerUuid());
        villager.setSpousePlayerName(record.getSpousePlayerName());
        villager.setAgeStage(parseAgeStage(record.getAgeStage()));
        villager.setRelationshipStage(parseRelationshipStage(record.getRelationshipStage()));
        VillagerRelationshipData.load(record.getRelationshipData(), villager);
        // Command data is loaded before normalizeStayCommand, so a saved STAY order is cleared
        // rather than restored.
        VillagerCommandHandler.load(record.getCommandData(), villager);
        normalizeStayCommand(villager);
        // Base health is set first, then the bonus, then the bonus is reapplied, and only then is
        // health filled to the resulting maximum, so the villager returns at full health.
        villager.setBaseMaxHealth(record.getBaseMaxHealth());
        villager.setBonusHealth(record.getBonusHealth());
        VillagerHealthHandler.reapplyBonusHealth(villager, villager);
        villager.setHealth(villager.getMaxHealth());
    }

    /**
     * Same steps as applyToMale, for the female entity type.
     */
    private static void applyToFemale(FemaleVillagerEntity villager, VillagerDeathRecord record) {
        applySharedVillagerData(villager, record);
        applyPersonality(villager, record.getPersonality());
        villager.setSkinIndex(record.getSkinIndex());
        villager.setSavedSkinInput(record.getSavedSkinInput());
        villager.setCustomSkinPath(record.getSkinResourcePath());
        villager.setRelationship(record.getRelationship());
        villager.setGoldenRelationship(record.getGoldenRelationship());
        villager.setParentPlayerUuid(record.getParentPlayerUuid());
        villager.setParentPlayerName(record.getParentPlayerName());
        villager.setFamilyOwnerPlayerUuid(record.getFamilyOwnerPlayerUuid());
        villager.setFamilyOwnerPlayerName(record.getFamilyOwnerPlayerName());
        villager.setSpousePlayerUuid(record.getSpousePlayerUuid());
        villager.setSpousePlayerName(record.getSpousePlayerName());
        villager.setAgeStage(parseAgeStage(record.getAgeStage()));
        villager.setRelationshipStage(parseRelationshipStage(record.getRelationshipStage()));
        VillagerRelationshipData.load(record.getRelationshipData(), villager);
        VillagerCommandHandler.load(record.getCommandData(), villager);
        normalizeStayCommand(villager);
        villager.setBaseMaxHealth(record.getBaseMaxHealth());
        villager.setBonusHealth(record.getBonusHealth());
        VillagerHealthHandler.reapplyBonusHealth(villager, villager);
        villager.setHealth(villager.getMaxHealth());
    }

    /**
     * With no vanilla snapshot, shared data is applied a second time now that the entity is in the
     * level. refreshBrain then rebuilds its AI for the current profession, and STAY is cleared
     * again so it cannot survive the spawn.
     */
    private static void finalizeRestoredVillager(Villager villager, VillagerDeathRecord record, ServerLevel level) {
        if (record.getVanillaVillagerData().isEmpty()) {
            applySharedVillagerData(villager, record);
        }
        villager.refreshBrain(level);

        if (villager instanceof MaleVillagerEntity maleVillager) {
            normalizeStayCommand(maleVillager);
        } else if (villager instanceof FemaleVillagerEntity femaleVillager) {
            normalizeStayCommand(femaleVillager);
        }
    }

    /**
     * An empty snapshot falls back to rebuilding from the record's separate fields. Otherwise
     * readAdditionalSaveData loads the saved villager compound wholesale.
     */
    private static void applyVanillaVillagerSnapshot(Villager villager, VillagerDeathRecord record) {
        if (record.getVanillaVillagerData().isEmpty()) {
            applySharedVillagerData(villager, record);
            return;
        }
        villager.readAdditionalSaveData(record.getVanillaVillagerData());
    }

    /**
     * Prefers the "VillagerData" compound decoded with the vanilla codec. If that compound is
     * missing or fails to parse, it builds the data from the separate type, profession and level
     * fields instead.
     */
    private static void applySharedVillagerData(Villager villager, VillagerDeathRecord record) {
        VillagerData villagerData = null;
        if (!record.getVillagerDataTag().isEmpty() && record.getVillagerDataTag().contains("VillagerData")) {
            villagerData = VillagerData.CODEC.parse(NbtOps.INSTANCE, record.getVillagerDataTag().get("VillagerData"))
                    .result()
                    .orElse(null);
        }
        if (villagerData == null) {
            // Each fallback falls back again on empty, unparseable or unregistered IDs. For
            // example, type "minecraft:desert", an empty profession and level 0 give desert, NONE
            // and level 1.
            VillagerType villagerType = VillagerType.PLAINS;
            if (!record.getVillagerType().isEmpty()) {
                ResourceLocation villagerTypeId = ResourceLocation.tryParse(record.getVillagerType());
                if (villagerTypeId != null) {
                    villagerType = BuiltInRegistries.VILLAGER_TYPE.getOptional(villagerTypeId).orElse(VillagerType.PLAINS);
                }
            }
            VillagerProfession villagerProfession = VillagerProfession.NONE;
            if (!record.getVillagerProfession().isEmpty()) {
                ResourceLocation professionId = ResourceLocation.tryParse(record.getVillagerProfession());
                if (professionId != null) {
                    villagerProfession = BuiltInRegistries.VILLAGER_PROFESSION.getOptional(professionId).orElse(VillagerProfession.NONE);
                }
            }
            int villagerLevel = Math.max(1, record.getVillagerLevel());
            villagerData = new VillagerData(villagerType, villagerProfession, villagerLevel);
        }
        villager.setVillagerData(villagerData);
        // Negative xp is clamped, so -5 becomes 0.
        villager.setVillagerXp(Math.max(0, record.getVillagerXp()));
        // Offers are replaced only when "Offers" is present and decodes; otherwise the villager
        // keeps its current offers, such as those read from the snapshot.
        if (!record.getOffersData().isEmpty() && record.getOffersData().contains("Offers")) {
            MerchantOffers.CODEC.parse(villager.registryAccess().createSerializationContext(NbtOps.INSTANCE), record.getOffersData().get("Offers"))
                    .result()
                    .ifPresent(villager::setOffers);
        }
    }

    /**
     * Needs the exact enum constant name, since there is no case folding, unlike parseAgeStage. An
     * unknown or wrongly cased value leaves the personality unchanged.
     */
    private static void applyPersonality(MaleVillagerEntity villager, String personality) {
        if (personality == null || personality.isEmpty()) {
            return;
        }
        try {
            villager.setPersonality(VillagerPersonality.valueOf(personality));
        } catch (IllegalArgumentException ignored) {
        }
    }

    private static void applyPersonality(FemaleVillagerEntity villager, String personality) {
        if (personality == null || personality.isEmpty()) {
            return;
        }
        try {
            villager.setPersonality(VillagerPersonality.valueOf(personality));
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Only STAY is reset: the state becomes NONE and the stay position, anchor and target are
     * cleared together. Other command states are left as loaded.
     */
    private static void normalizeStayCommand(MaleVillagerEntity villager) {
        if (villager.getCommandState() != VillagerCommandState.STAY) {
            return;
        }
        villager.setCommandState(VillagerCommandState.NONE);
        villager.setStayPos(null);
        villager.setStayAnchorPos(null);
        villager.setCommandTargetUuid(null);
    }

    private static void normalizeStayCommand(FemaleVillagerEntity villager) {
        if (villager.getCommandState() != VillagerCommandState.STAY) {
            return;
        }
        villager.setCommandState(VillagerCommandState.NONE);
        villager.setStayPos(null);
        villager.setStayAnchorPos(null);
        villager.setCommandTargetUuid(null);
    }

    /**
     * Uppercasing with Locale.ROOT avoids locale-specific case rules, so "adult" maps to ADULT on
     * any server. Null, empty or unknown names all give ADULT.
     */
    private static VillagerAgeStage parseAgeStage(String ageStage) {
        if (ageStage == null || ageStage.isEmpty()) {
            return VillagerAgeStage.ADULT;
        }
        try {
            return VillagerAgeStage.valueOf(ageStage.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VillagerAgeStage.ADULT;
        }
    }

    /**
     * Same rules as parseAgeStage, defaulting to FRIENDSHIP; "friendship" maps to FRIENDSHIP.
     */
    private static VillagerRelationshipStage parseRelationshipStage(String relationshipStage) {
        if (relationshipStage == null || relationshipStage.isEmpty()) {
            return VillagerRelationshipStage.FRIENDSHIP;
        }
        try {
            return VillagerRelationshipStage.valueOf(relationshipStage.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VillagerRelationshipStage.FRIENDSHIP;
        }
    }

    @Nullable
    private static Entity findLivingEntity(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }
        for (ServerLevel serverLevel : server.getAllLevels()) {
            Entity entity = serverLevel.getEntity(uuid);
            if (entity != null && entity.isAlive() && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos findSpawnPos(ServerLevel level, BlockPos gravePos) {
        BlockPos above = gravePos.above();
        if (isSafeSpawnPos(level, above)) {
            return above;
        }

        for (int radius = 1; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos candidate = gravePos.offset(dx, 0, dz).above();
                    if (isSafeSpawnPos(level, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Needs two stacked replaceable, non-liquid blocks standing on a block with a sturdy top face.
     * For the spot directly above the grave, that supporting block is the grave itself.
     */
    private static boolean isSafeSpawnPos(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).liquid()
                && !level.getBlockState(pos.above()).liquid()
                && level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).canBeReplaced()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
