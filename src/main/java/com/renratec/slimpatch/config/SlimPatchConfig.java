package com.renratec.slimpatch.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings a server decides for everyone on it: whether players may upload custom villager skins,
 * and how large an upload may be.
 */
public final class SlimPatchConfig {
    public static final Server SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // The spec holds only what the builder defined before build(), so SERVER must be created
        // first.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SERVER = new Server(builder);
        SERVER_SPEC = builder.build();
    }

    private SlimPatchConfig() {
    }

    public static final class Server {
        public final ModConfigSpec.BooleanValue allowMultiplayerCustomSkins;
        public final ModConfigSpec.IntValue maxCustomSkinSizeKb;

        private Server(ModConfigSpec.Builder builder) {
            allowMultiplayerCustomSkins = builder.translation("slimpatch.configuration.allowMultiplayerCustomSkins")
                    .define("allowMultiplayerCustomSkins", true);
            // Default 256 KB; a value outside 16 to 2048 is corrected to the default when the
            // config loads.
            maxCustomSkinSizeKb = builder.translation("slimpatch.configuration.maxCustomSkinSizeKb")
                    .defineInRange("maxCustomSkinSizeKb", 256, 16, 2048);
        }
    }
}
