// Stand-in for Minecraft 1.21.1's EntityType: an id, a factory and default dimensions.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F),
            net.minecraft.world.entity.LivingEntity.createLivingAttributes());

    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = register("villager",
            Builder.of(net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC).sized(0.6F, 1.95F),
            net.minecraft.world.entity.npc.Villager.createAttributes());
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = register("zombie",
            Builder.of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F),
            net.minecraft.world.entity.monster.Zombie.createAttributes());
    public static final EntityType<net.minecraft.world.entity.monster.ZombieVillager> ZOMBIE_VILLAGER = register("zombie_villager",
            Builder.of(net.minecraft.world.entity.monster.ZombieVillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F),
            net.minecraft.world.entity.monster.Zombie.createAttributes());

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, name, builder.build(name));
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder,
            net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes) {
        EntityType<T> type = register(name, builder);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(type, attributes.build());
        return type;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    /** Creates the entity a save describes (its "id" names the type) and loads the save into it. */
    public static java.util.Optional<Entity> create(net.minecraft.nbt.CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) {
            entity.load(tag);
        }
        return java.util.Optional.ofNullable(entity);
    }

    /**
     * Spawns a new one at the block's centre, facing a random way, as spawn eggs, commands and
     * structure pieces do: a mob is set up through NeoForge's finalize-spawn hook. Null when a
     * listener cancelled the spawn.
     */
    @javax.annotation.Nullable
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), spawnType, null);
            if (mob.isSpawnCancelled()) {
                return null;
            }
        }
        level.addFreshEntityWithPassengers(entity);
        return entity;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here; the game's types keep it and report it through
         * getCategory.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * The id is ignored here; the game's build uses it to look up a data-fixer type.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, dimensions);
        }
    }
}
