// Stand-in for Minecraft 1.21.1's LivingEntity: attributes, health, damage and death, equipment and
// the brain's memories, and timed effects. No movement or combat formulas; an effect does nothing itself.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Brain<?> brain = new Brain<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier != null) {
            supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        }
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor ? armor.getEquipmentSlot()
                : stack.getItem() instanceof net.minecraft.world.item.ShieldItem ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    /** As in the game, an attribute the entity type does not have is an error. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        AttributeInstance maxHealth = attributes.get(Attributes.MAX_HEALTH);
        // Without a max-health attribute this gives 20, where the game's getAttributeValue throws
        // instead.
        return maxHealth == null ? 20.0F : (float) maxHealth.getValue();
    }

    public void heal(float amount) {
        // No NeoForge heal event is posted here, so listeners cannot change or cancel healing.
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    /** Applies the damage; reaching zero health calls die. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        hurtTime = 10;
        // Damage lands in full here, with no armor, invulnerability ticks or NeoForge damage
        // events as the game applies.
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Posts NeoForge's death event; an entity whose death is cancelled lives on. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // No loot or experience drops here, unlike the game.
        dead = true;
        // The killer hears of the kill; a zombie turns a villager it kills this way.
        if (level() instanceof ServerLevel serverLevel && source.getEntity() != null) {
            source.getEntity().killedEntity(serverLevel, this);
        }
    }

    public boolean addEffect(MobEffectInstance effect) {
        // An existing effect is replaced outright; the game merges the new one into it and posts
        // NeoForge effect events.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (isDeadOrDying() && !isRemoved() && ++deathTime >= 20) {
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    public boolean isSleeping() {
        // Always false here; the game reads whether a sleeping position is set.
        return false;
    }

    public void stopSleeping() {
    }

    public boolean isBaby() {
        return false;
    }

    public float getScale() {
        // Only isBaby sets the scale here; the game's getScale reads the scale attribute.
        return isBaby() ? 0.5F : 1.0F;
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    @Override
    public final EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public int getUseItemRemainingTicks() {
        return 0;
    }

    public InteractionHand getUsedItemHand() {
        return InteractionHand.MAIN_HAND;
    }

    public void swing(InteractionHand hand) {
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // This layout, with attribute bases keyed by description id and gear by slot name, is not
        // the game's save format.
        tag.putFloat("Health", health);
        CompoundTag bases = new CompoundTag();
        attributes.values().forEach(instance -> bases.putDouble(instance.getAttribute().value().getDescriptionId(), instance.getBaseValue()));
        tag.put("attributes", bases);
        CompoundTag gear = new CompoundTag();
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) {
                gear.put(slot.name(), stack.save(registryAccess()));
            }
        });
        tag.put("Equipment", gear);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = tag.getCompound("attributes");
        attributes.values().forEach(instance -> {
            String key = instance.getAttribute().value().getDescriptionId();
            if (bases.contains(key)) {
                instance.setBaseValue(bases.getDouble(key));
            }
        });
        CompoundTag gear = tag.getCompound("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (gear.contains(slot.name())) {
                equipment.put(slot, ItemStack.parseOptional(registryAccess(), gear.getCompound(slot.name())));
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
