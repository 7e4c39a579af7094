// Stand-in for NeoForge 21.1's ModContainer: a loaded mod's id, configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * This class is concrete and built directly by the loader, while NeoForge's ModContainer is
 * abstract.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Path configDir;
    private final Map<String, ModConfig> configs = new LinkedHashMap<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus, Path configDir) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.configDir = configDir;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // The ModConfig constructor here binds the spec straight to its file, whereas NeoForge
        // hands the config to its config tracker.
        configs.put(fileName, new ModConfig(type, spec, fileName, configDir));
    }

    public Map<String, ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T> java.util.Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return java.util.Optional.ofNullable(supplier == null ? null : (T) supplier.get());
    }
}
