package com.renratec.slimpatch;

import com.renratec.slimpatch.config.SlimPatchConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod's entry point: the loader constructs it once with the mod's own event bus, and it hooks
 * every registry, payload, command and handler of the mod onto the buses.
 */
@Mod(SlimPatch.MODID)
public class SlimPatch {
    public static final String MODID = "slimpatch";

    public SlimPatch(IEventBus modEventBus, ModContainer modContainer) {
        // Both specs are common: their values are read on the logical server too, and the config
        // screen edits them from the mods list, before any world runs.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, SlimPatchConfig.SERVER_SPEC, MODID + "-server.toml");
    }
}
