// Stand-in for Minecraft 1.21.1's VillagerData: a villager's type, profession and level.
package net.minecraft.world.entity.npc;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    /** Saved as "type profession level" with registry ids. */
    public static final Codec<VillagerData> CODEC = Codec.STRING.xmap(VillagerData::parse, VillagerData::write);

    public VillagerType getType() {
        return type;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Minecraft saves villager data as a compound with type, profession and level keys, not as
     * this text.
     */
    private static VillagerData parse(String text) {
        String[] parts = text.split(" ");
        VillagerType type = BuiltInRegistries.VILLAGER_TYPE.get(ResourceLocation.tryParse(parts[0]));
        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.tryParse(parts[1]));
        return new VillagerData(type == null ? VillagerType.PLAINS : type, profession == null ? VillagerProfession.NONE : profession,
                Integer.parseInt(parts[2]));
    }

    private static String write(VillagerData data) {
        return BuiltInRegistries.VILLAGER_TYPE.getKey(data.type) + " " + BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.profession) + " " + data.level;
    }
}
