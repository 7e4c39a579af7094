// Stand-in for Minecraft 1.21.1's Attributes: the attributes this project reads or sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = create("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = create("movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = create("follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = create("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> ARMOR = create("armor", 0.0D, 0.0D, 30.0D);
    public static final Holder<Attribute> SPAWN_REINFORCEMENTS_CHANCE = create("spawn_reinforcements", 0.0D, 0.0D, 1.0D);

    private static Holder<Attribute> create(String name, double defaultValue, double min, double max) {
        // Direct holders here; the game's are registry references.
        return Holder.direct(new Attribute("attribute.name.generic." + name, defaultValue, min, max));
    }
}
