// Stand-in for NeoForge 21.1's ModList: the ids of the loaded mods.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new HashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Stand-in only: the loader records each mod it loaded. */
    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
        setLoaded(container.getModId(), true);
    }

    /** Stand-in only: the loader, a test or the example host marks a mod as present. */
    public void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
