// Stand-in for the Accessories mod's AccessoriesCapability: an entity's accessory containers, one per slot name, saved with it.
package io.wispforest.accessories.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import io.wispforest.accessories.data.EntitySlotLoader;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

public final class AccessoriesCapability {
    /** Stand-in only: where Accessories keeps an entity's accessories, saved with the entity (Accessories.install registers it). */
    public static final AttachmentType<AccessoriesCapability> INVENTORY =
            AttachmentType.builder(holder -> new AccessoriesCapability((LivingEntity) holder)).serialize(new Serializer()).build();
    private final Holder holder = new Holder();
    private final Map<String, SlotContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability(LivingEntity entity) {
        EntitySlotLoader.getEntitySlots(entity).forEach((name, size) -> containers.put(name, new SlotContainer(size)));
    }

    /** Null for an entity without accessory slots; otherwise built on first use and saved with the entity. */
    @Nullable
    public static AccessoriesCapability get(LivingEntity entity) {
        return EntitySlotLoader.getEntitySlots(entity).isEmpty() ? null : entity.getData(INVENTORY);
    }

    public Holder getHolder() {
        return holder;
    }

    public Map<String, SlotContainer> getContainers() {
        return containers;
    }

    public static final class Holder {
        public boolean cosmeticsShown = true;

        public boolean cosmeticsShown() {
            return cosmeticsShown;
        }
    }

    /** The stacks of one slot name, the cosmetic stacks beside them, and whether each index is drawn. */
    public static final class SlotContainer {
        private final SimpleContainer accessories;
        private final SimpleContainer cosmeticAccessories;
        private final List<Boolean> renderOptions;

        private SlotContainer(int size) {
            accessories = new SimpleContainer(size);
            cosmeticAccessories = new SimpleContainer(size);
            renderOptions = new ArrayList<>(Collections.nCopies(size, true));
        }

        public SimpleContainer getAccessories() {
            return accessories;
        }

        public SimpleContainer getCosmeticAccessories() {
            return cosmeticAccessories;
        }

        public List<Boolean> renderOptions() {
            return renderOptions;
        }
    }

    /** Saves each slot name's accessories and cosmetic accessories under that name. */
    private static final class Serializer implements IAttachmentSerializer<CompoundTag, AccessoriesCapability> {
        @Override
        public AccessoriesCapability read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
            AccessoriesCapability capability = new AccessoriesCapability((LivingEntity) holder);
            capability.containers.forEach((name, container) -> {
                ContainerHelper.loadAllItems(tag.getCompound(name).getCompound("Accessories"), container.accessories.getItems(), provider);
                ContainerHelper.loadAllItems(tag.getCompound(name).getCompound("Cosmetics"), container.cosmeticAccessories.getItems(), provider);
            });
            return capability;
        }

        @Override
        public CompoundTag write(AccessoriesCapability capability, HolderLookup.Provider provider) {
            // Only the stacks are written: render options and the holder's cosmeticsShown are not
            // saved, so after a reload every index is drawn and cosmetics are shown again, while
            // Accessories itself keeps these toggles across saves.
            CompoundTag tag = new CompoundTag();
            capability.containers.forEach((name, container) -> {
                CompoundTag slot = new CompoundTag();
                slot.put("Accessories", ContainerHelper.saveAllItems(new CompoundTag(), container.accessories.getItems(), provider));
                slot.put("Cosmetics", ContainerHelper.saveAllItems(new CompoundTag(), container.cosmeticAccessories.getItems(), provider));
                tag.put(name, slot);
            });
            return tag;
        }
    }
}
