/*
 * Converts between this mod's villager entities and Easy Villagers items. createEasyVillagerItem
 * writes the villager twice into the item's custom data. One copy is its additional save data
 * under the "villager" key. The other is a snapshot under SNAPSHOT_TAG holding the entity type id
 * and the full save data. restoreVillagerFromItem reads that snapshot back and rebuilds the
 * matching entity type, refusing if findEntity sees the same UUID alive anywhere, and
 * resolvePlacementPos picks the block to spawn in.
 */
package com.renratec.slimpatch.compat.easyvillagers;

import com.renratec.slimpatch.ModEntities;
import com.renratec.slimpatch.entity.FemaleVillagerEntity;
import com.renratec.slimpatch.entity.MaleVillagerEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class EasyVillagersCompatHelper {

    public static final String EASY_VILLAGERS_MOD_ID = "easy_villagers";
    public static final ResourceLocation EASY_VILLAGER_ITEM_ID = ResourceLocation.fromNamespaceAndPath(EASY_VILLAGERS_MOD_ID, "villager");

    /**
     * hasSnapshot checks only that this key is present, while getSnapshotTag also requires the
     * value to be a compound.
     */
    public static final String SNAPSHOT_TAG = "SlimPatchEasyVillagersSnapshot";
    private static final String ENTITY_TYPE_TAG = "EntityType";
    private static final String ENTITY_DATA_TAG = "EntityData";
    private static final String EASY_VILLAGER_DATA_TAG = "villager";

    private EasyVillagersCompatHelper() {
    }

    public static boolean isSupportedSlimpatchVillager(Entity entity) {
        return entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity;
    }

    public static boolean isEasyVillagerItem(ItemStack stack) {
        // Empty stacks are rejected before the registry id is compared.
        return !stack.isEmpty() && EASY_VILLAGER_ITEM_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static boolean hasSnapshot(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData != null && customData.contains(SNAPSHOT_TAG);
    }

    @Nullable
    public static CompoundTag getSnapshotTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        var customTag = customData.copyTag();
        // Any value under the key other than a compound counts as no snapshot.
        if (!customTag.contains(SNAPSHOT_TAG, Tag.TAG_COMPOUND)) {
            return null;
        }

        // A copy is returned, so callers can change it without touching the stack's data.
        return customTag.getCompound(SNAPSHOT_TAG).copy();
    }

    @Nullable
    public static ItemStack createEasyVillagerItem(Villager villager) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(EASY_VILLAGER_ITEM_ID).orElse(null));
        if (stack.isEmpty()) {
            return null;
        }

        CompoundTag easyVillagerData = new CompoundTag();
        // This writes only the subclass-level fields, not base entity fields such as position and
        // UUID.
        villager.addAdditionalSaveData(easyVillagerData);

        // saveWithoutId includes UUID and position but omits the type key, which is why the type
        // id is stored separately in the snapshot.
        CompoundTag fullEntityData = villager.saveWithoutId(new CompoundTag());
        CompoundTag snapshot = new CompoundTag();
        snapshot.putString(ENTITY_TYPE_TAG, BuiltInRegistries.ENTITY_TYPE.getKey(villager.getType()).toString());
        snapshot.put(ENTITY_DATA_TAG, fullEntityData);

        CompoundTag customTag = new CompoundTag();
        customTag.put(EASY_VILLAGER_DATA_TAG, easyVillagerData);
        customTag.put(SNAPSHOT_TAG, snapshot);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));

        // The custom name is copied onto the stack so the item shows the villager's name.
        if (villager.hasCustomName() && villager.getCustomName() != null) {
            stack.set(DataComponents.CUSTOM_NAME, villager.getCustomName());
        }

        return stack;
    }

    @Nullable
    public static Villager restoreVillagerFromItem(ServerLevel level, ItemStack stack, BlockPos pos) {
        CompoundTag snapshot = getSnapshotTag(stack);
        if (snapshot == null || !snapshot.contains(ENTITY_TYPE_TAG) || !snapshot.contains(ENTITY_DATA_TAG, Tag.TAG_COMPOUND)) {
            return null;
        }

        String entityTypeId = snapshot.getString(ENTITY_TYPE_TAG);
        // Only the two SlimPatch ids are accepted; any other id, such as "minecraft:villager",
        // gives null.
        Villager villager = switch (entityTypeId) {
            case "slimpatch:male_villager" -> ModEntities.MALE_VILLAGER.get().create(level);
            case "slimpatch:female_villager" -> ModEntities.FEMALE_VILLAGER.get().create(level);
            default -> null;
        };

        if (villager == null) {
            return null;
        }

        CompoundTag entityData = snapshot.getCompound(ENTITY_DATA_TAG).copy();
        // A snapshot without a UUID skips the duplicate check entirely.
        UUID entityUuid = entityData.hasUUID("UUID") ? entityData.getUUID("UUID") : null;

        // Refuse to restore a villager whose UUID is still alive somewhere, to avoid duplicates
        if (entityUuid != null && findEntity(level.getServer(), entityUuid) != null) {
            return null;
        }

        // load also restores the saved position and motion. The next lines clear velocity and fall
        // distance, so the villager does not arrive moving or take stored fall damage, and then
        // move it to the new spot.
        villager.load(entityData);
        villager.setDeltaMovement(0.0D, 0.0D, 0.0D);
        villager.fallDistance = 0.0F;
        // The villager is centred in the block and keeps its saved rotation. For example, pos (10,
        // 64, -3) gives (10.5, 64, -2.5).
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, villager.getYRot(), villager.getXRot());
        return villager;
    }

    public static BlockPos resolvePlacementPos(Level level, BlockPos clickedPos, BlockState clickedState, Direction face) {
        // When the clicked block has collision, the villager goes into the neighbour on the
        // clicked face; for example, the top of stone at (0, 63, 0) gives (0, 64, 0). A block
        // without collision, such as tall grass, is used directly.
        if (!clickedState.getCollisionShape(level, clickedPos).isEmpty()) {
            return clickedPos.relative(face);
        }
        return clickedPos;
    }

    @Nullable
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        // A null server or UUID counts as "not found", so the restore goes ahead.
        if (server == null || uuid == null) {
            return null;
        }

        // Every loaded dimension is searched, so a live copy in another dimension still blocks the
        // restore.
        for (ServerLevel serverLevel : server.getAllLevels()) {
            Entity entity = serverLevel.getEntity(uuid);
            // Dead or removed entities that are still retrievable do not count as duplicates.
            if (entity != null && entity.isAlive() && !entity.isRemoved()) {
                return entity;
            }
        }

        return null;
    }
}
