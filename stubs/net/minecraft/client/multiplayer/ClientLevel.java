// Stand-in for Minecraft 1.21.1's ClientLevel. Client and server share one process, so the client
// level shows the entities and blocks of the server level it mirrors.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level mirrored;

    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), true);
        this.mirrored = mirrored;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public List<? extends Player> players() {
        return mirrored.players();
    }

    @Override
    @Nullable
    public Entity getEntity(int id) {
        return mirrored.getEntity(id);
    }

    @Override
    @Nullable
    public Entity getEntityByUuid(UUID uuid) {
        return mirrored.getEntityByUuid(uuid);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return mirrored.getEntities(except, box, filter);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return mirrored.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return mirrored.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return mirrored.getGameTime();
    }
}
