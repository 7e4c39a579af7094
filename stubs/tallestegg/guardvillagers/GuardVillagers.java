// Stand-in for the Guard Villagers mod: its guard entity type and the guard's sound events.
package tallestegg.guardvillagers;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.fml.ModList;
import tallestegg.guardvillagers.common.entities.Guard;

public final class GuardVillagers {
    public static final String MODID = "guardvillagers";
    public static final EntityType<Guard> GUARD = EntityType.Builder.<Guard>of(Guard::new, MobCategory.MISC).sized(0.6F, 1.95F).build("guard");
    public static final SoundEvent GUARD_AMBIENT = SoundEvent.createVariableRangeEvent(id("entity.guard.ambient"));
    public static final SoundEvent GUARD_HURT = SoundEvent.createVariableRangeEvent(id("entity.guard.hurt"));
    public static final SoundEvent GUARD_DEATH = SoundEvent.createVariableRangeEvent(id("entity.guard.death"));
    private static boolean registered;

    /** Registers guardvillagers:guard (with its attributes) and the three guard sounds under their own ids. */
    public static void install() {
        if (!registered) {
            registered = true;
            Registry.register(BuiltInRegistries.ENTITY_TYPE, id("guard"), GUARD);
            // Gives the guard only the plain mob attributes, where the mod's guard defines its own
            // health, speed and attack values.
            DefaultAttributes.put(GUARD, Mob.createMobAttributes().build());
            for (SoundEvent sound : new SoundEvent[]{GUARD_AMBIENT, GUARD_HURT, GUARD_DEATH}) {
                Registry.register(BuiltInRegistries.SOUND_EVENT, sound.getLocation(), sound);
            }
        }
        ModList.get().setLoaded(MODID, true);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
