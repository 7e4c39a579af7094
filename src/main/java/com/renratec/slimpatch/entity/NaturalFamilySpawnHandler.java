package com.renratec.slimpatch.entity;

import com.renratec.slimpatch.Config;
import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Now and then a villager placed by the world arrives with a family: a spouse of the other
 * gender and up to two children, all sharing one natural family group id.
 */
public final class NaturalFamilySpawnHandler {
    /**
     * One eligible spawn in five gets a family.
     */
    private static final float FAMILY_CHANCE = 0.2F;
    private static final int MAX_CHILDREN = 2;
    private static final VillagerAgeStage[] CHILD_STAGES = {VillagerAgeStage.TODDLER, VillagerAgeStage.CHILD, VillagerAgeStage.TEEN};

    private NaturalFamilySpawnHandler() {
    }

    /**
     * Runs on every fresh spawn, so it guards itself: only adults spawned by the world qualify,
     * and never a villager that already belongs to a natural family, including the members it
     * spawns here.
     */
    public static void maybeSpawnNaturalFamily(Villager villager, FamilyVillager family, ServerLevelAccessor level, MobSpawnType type) {
        RandomSource random = level.getRandom();
        // Spawn eggs, breeding, commands and every other spawn type never start a family.
        if (!Config.ENABLE_NATURAL_FAMILY_SPAWNS.get()
                || (type != MobSpawnType.NATURAL && type != MobSpawnType.STRUCTURE && type != MobSpawnType.CHUNK_GENERATION)
                || family.isNaturalFamilyMember()
                || family.getNaturalFamilyGroupId() != null
                || family.getAgeStage() != VillagerAgeStage.ADULT
                || random.nextFloat() >= FAMILY_CHANCE) {
            return;
        }
        UUID groupId = UUID.randomUUID();
        family.setNaturalFamilyGroupId(groupId);
        family.setNaturalFamilyMember(true);
        String name = villager.getName().getString();
        List<Villager> members = new ArrayList<>(List.of(villager));
        // The spouse takes the other gender. A female origin gets a male spouse, and any other
        // origin gets a female one.
        AbstractRomanceVillagerEntity spouse = spawnMember(villager, level, type, !(villager instanceof FemaleVillagerEntity), VillagerAgeStage.ADULT, groupId);
        // spawnMember returns null when no romance villager could be created, and the family then
        // goes on without a spouse.
        if (spouse != null) {
            spouse.setSpouseVillagerUuid(villager.getUUID());
            spouse.setSpouseVillagerName(name);
            family.setSpouseVillagerUuid(spouse.getUUID());
            family.setSpouseVillagerName(spouse.getName().getString());
            members.add(spouse);
        }
        // Zero, one or two children, each count equally likely.
        for (int i = random.nextInt(MAX_CHILDREN + 1); i > 0; i--) {
            // Each child's gender is a coin flip, and its stage is one of toddler, child or teen.
            AbstractRomanceVillagerEntity child = spawnMember(villager, level, type, random.nextBoolean(),
                    CHILD_STAGES[random.nextInt(CHILD_STAGES.length)], groupId);
            if (child == null) {
                continue;
            }
            members.add(child);
            child.setParentVillagerUuid(villager.getUUID());
            child.setParentVillagerName(name);
            // Without a spouse a child has only one villager parent.
            if (spouse != null) {
                child.setParentVillager2Uuid(spouse.getUUID());
                child.setParentVillager2Name(spouse.getName().getString());
            }
        }
        // The family goes into the tree with its links now, so the first tree asked for shows it
        // whole. World generation runs off the server thread, where the tree's saved data must not
        // be touched, so the recording is handed to that thread.
        MinecraftServer server = level.getLevel().getServer();
        server.execute(() -> members.forEach(member -> FamilyTreeTracker.upsertVillager(server, member)));
    }

    /**
     * The member is marked before its own finalizeSpawn, which gives it a name, skin and
     * personality, so that spawn does not start another family.
     */
    private static AbstractRomanceVillagerEntity spawnMember(Villager origin, ServerLevelAccessor level, MobSpawnType type,
                                                            boolean female, VillagerAgeStage stage, UUID groupId) {
        EntityType<?> entityType = female ? ModEntities.FEMALE_VILLAGER.get() : ModEntities.MALE_VILLAGER.get();
        // A null from create fails the pattern match as well, so it is refused like any
        // non-romance entity.
        if (!(entityType.create(level.getLevel()) instanceof AbstractRomanceVillagerEntity member)) {
            return null;
        }
        RandomSource random = level.getRandom();
        // Each member lands -1, 0 or +1 block from the origin on X and Z, at the origin's height.
        // For example, an origin at x 10.5 puts it at 9.5, 10.5 or 11.5.
        member.moveTo(origin.getX() + random.nextInt(3) - 1, origin.getY(), origin.getZ() + random.nextInt(3) - 1,
                random.nextFloat() * 360.0F, 0.0F);
        member.setNaturalFamilyGroupId(groupId);
        member.setNaturalFamilyMember(true);
        member.setAgeStage(stage);
        member.finalizeSpawn(level, level.getCurrentDifficultyAt(member.blockPosition()), type, null);
        level.addFreshEntityWithPassengers(member);
        return member;
    }
}
