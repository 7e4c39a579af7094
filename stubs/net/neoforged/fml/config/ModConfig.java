// Stand-in for NeoForge 21.1's ModConfig: a registered spec, bound to its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type {
        /**
         * Only COMMON here; NeoForge also has CLIENT, SERVER and STARTUP.
         */
        COMMON;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public ModConfig(Type type, ModConfigSpec spec, String fileName, Path dir) {
        spec.bind(dir.resolve(fileName));
    }
}
