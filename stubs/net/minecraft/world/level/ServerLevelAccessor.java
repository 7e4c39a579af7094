// Stand-in for Minecraft 1.21.1's ServerLevelAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor {
    ServerLevel getLevel();

    RandomSource getRandom();

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    /**
     * Adds only direct passengers, where the game also adds passengers of passengers.
     */
    default void addFreshEntityWithPassengers(Entity entity) {
        getLevel().addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) {
            getLevel().addFreshEntity(passenger);
        }
    }
}
