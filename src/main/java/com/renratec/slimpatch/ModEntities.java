package com.renratec.slimpatch;

import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.HumanZombieVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's entity types. The villager ids are fixed: compat code matches them as strings.
 */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "slimpatch");

    // Sizes are the vanilla villager's and zombie villager's.
    public static final DeferredHolder<EntityType<?>, EntityType<MaleVillagerEntity>> MALE_VILLAGER = ENTITY_TYPES.register("male_villager",
            () -> EntityType.Builder.<MaleVillagerEntity>of(MaleVillagerEntity::new, MobCategory.MISC).sized(0.6F, 1.95F).build("male_villager"));
    public static final DeferredHolder<EntityType<?>, EntityType<FemaleVillagerEntity>> FEMALE_VILLAGER = ENTITY_TYPES.register("female_villager",
            () -> EntityType.Builder.<FemaleVillagerEntity>of(FemaleVillagerEntity::new, MobCategory.MISC).sized(0.6F, 1.95F).build("female_villager"));
    public static final DeferredHolder<EntityType<?>, EntityType<HumanZombieVillagerEntity>> HUMAN_ZOMBIE_VILLAGER = ENTITY_TYPES.register("human_zombie_villager",
            () -> EntityType.Builder.<HumanZombieVillagerEntity>of(HumanZombieVillagerEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("human_zombie_villager"));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        modBus.addListener(ModEntities::registerAttributes);
    }

    /**
     * Each type takes the attributes of the vanilla mob it stands in for. The villagers also get
     * attack damage, which the vanilla villager lacks, because armed ones hit with their weapon.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(MALE_VILLAGER.get(), Villager.createAttributes().add(Attributes.ATTACK_DAMAGE).build());
        event.put(FEMALE_VILLAGER.get(), Villager.createAttributes().add(Attributes.ATTACK_DAMAGE).build());
        event.put(HUMAN_ZOMBIE_VILLAGER.get(), Zombie.createAttributes().build());
    }
}
