// Stand-in for NeoForge 21.1's mod loading: finds the mod by its neoforge.mods.toml, builds its bus,
// constructs its @Mod class, registers its @EventBusSubscriber classes as FML does (by scanning the
// mod's classes), then fires the registration, config and setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    /** Vanilla content is registered by these classes' static initialisers, before any mod's. */
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.npc.VillagerType",
            "net.minecraft.world.entity.npc.VillagerProfession", "net.minecraft.sounds.SoundEvents"};

    /**
     * Loads every mod on the class path. The events to fire after registration are created by the
     * host, since which of them exist depends on the side.
     */
    public static List<ModContainer> load(Dist dist, Path configDir, List<Event> lifecycleEvents) {
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // Content this host does not have.
            }
        }
        List<ModContainer> mods = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                mods.add(loadMod(url, dist, configDir));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Each mod gets every registry's event before the next mod gets any; NeoForge posts one
        // registry at a time to all mods.
        for (ModContainer mod : mods) {
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                mod.getEventBus().post(new RegisterEvent(registry));
            }
        }
        // One event object is shared by all mod buses here; NeoForge builds its lifecycle events
        // per mod container.
        for (Event event : lifecycleEvents) {
            for (ModContainer mod : mods) {
                if (event instanceof IModBusEvent) {
                    mod.getEventBus().post(event);
                }
            }
            if (!(event instanceof IModBusEvent)) {
                NeoForge.EVENT_BUS.post(event);
            }
        }
        return mods;
    }

    private static ModContainer loadMod(URL toml, Dist dist, Path configDir) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first modId match is used, so a file listing several mods gives one container;
        // NeoForge reads every [[mods]] entry.
        Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"").matcher(text);
        if (!matcher.find()) {
            throw new IllegalStateException("No modId in " + toml);
        }
        String modId = matcher.group(1);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus, configDir);
        ModList.get().add(container);
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String className : classNames(toml)) {
            Class<?> type;
            try {
                type = Class.forName(className, false, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) {
                modClass = type;
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(dist)) {
                subscribers.add(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + modId);
        }
        construct(modClass, modBus, container, dist);
        for (Class<?> type : subscribers) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        return container;
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
        try {
            // The first public constructor whose parameters are all IEventBus, ModContainer or
            // Dist is used, and one with any other parameter type is skipped; NeoForge requires
            // exactly one public constructor.
            for (Constructor<?> constructor : modClass.getConstructors()) {
                Object[] args = new Object[constructor.getParameterCount()];
                Class<?>[] types = constructor.getParameterTypes();
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container
                            : types[i] == Dist.class ? dist : null;
                }
                if (!Arrays.asList(args).contains(null)) {
                    constructor.newInstance(args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalStateException("No usable constructor on " + modClass.getName());
    }

    /** The classes beside the mods.toml: in its folder or its jar. */
    private static List<String> classNames(URL toml) throws IOException {
        try {
            String external = toml.toExternalForm();
            Path root;
            FileSystem jar = null;
            if (external.startsWith("jar:")) {
                jar = FileSystems.newFileSystem(java.net.URI.create(external.substring(0, external.indexOf("!/"))), Map.of());
                root = jar.getPath("/");
            } else {
                // The toml lies in META-INF, so its grandparent is the class root, e.g.
                // out/classes for out/classes/META-INF/neoforge.mods.toml.
                root = Path.of(toml.toURI()).getParent().getParent();
            }
            try (Stream<Path> files = Files.walk(root)) {
                Path base = root;
                return files.map(p -> base.relativize(p).toString())
                        .filter(p -> p.endsWith(".class") && !p.equals("module-info.class"))
                        .map(p -> p.substring(0, p.length() - 6).replace('/', '.').replace('\\', '.'))
                        .toList();
            } finally {
                if (jar != null) {
                    jar.close();
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
