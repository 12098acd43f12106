// Stand-in for FML's mod loading (not the library): finds mods on the class path by their annotations, constructs them and fires the loading events.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.slf4j.Logger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;

/**
 * The loader of the stand-in host. {@link #load} runs once per JVM (later calls return the mods
 * already loaded):
 * <ol>
 *     <li>scans every class path root (directories and jars, following jar manifests' Class-Path)
 *     for classes annotated {@code @Mod}, {@code @EventBusSubscriber} and {@code @JeiPlugin};</li>
 *     <li>constructs each {@code @Mod} class with a mod bus built by {@link BusBuilder} and its
 *     {@link ModContainer} (configs go to {@code <gameDir>/config});</li>
 *     <li>registers each subscriber class on its mod's bus or on {@link NeoForge#EVENT_BUS}, skipping
 *     classes not meant for this {@link Dist};</li>
 *     <li>posts {@link RegisterEvent} on the mod buses once per registry (blocks and items first);</li>
 *     <li>posts FMLCommonSetupEvent, FMLClientSetupEvent (client), RegisterPayloadHandlersEvent and
 *     RegisterCapabilitiesEvent;</li>
 *     <li>on the client, calls the client loader hook, which posts the client's mod-bus events
 *     (menu screens, renderers, models) and loads the JEI plugins.</li>
 * </ol>
 * The server calls {@link #onServerStarting} as it starts, for commands and permission nodes.
 */
public final class StandInLoader {
    /** Client hook (W5): {@code public static void onModsLoaded(List<ModContainer> mods)}; called on the client after the setup events. */
    public static final String CLIENT_HOOK_CLASS = "net.neoforged.neoforge.client.loading.ClientModLoader";

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String JEI_PLUGIN_DESCRIPTOR = "Lmezz/jei/api/JeiPlugin;";
    private static final String JEI_PLUGIN_ANNOTATION = "mezz.jei.api.JeiPlugin";
    private static final List<String> FIRST_REGISTRIES = List.of("minecraft:data_component_type", "minecraft:block", "minecraft:item");

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<Class<?>> JEI_PLUGINS = new ArrayList<>();
    private static boolean loaded;

    private StandInLoader() {
    }

    /** Loads every mod on the class path for the given side; the game folder holds {@code config/}. */
    public static synchronized List<ModContainer> load(Path gameDir, Dist dist) {
        if (loaded) {
            return getMods();
        }
        loaded = true;
        FMLEnvironment.dist = dist;
        BuiltInRegistries.bootStrap();

        Set<String> modClasses = new TreeSet<>();
        Set<String> subscriberClasses = new TreeSet<>();
        Set<String> jeiClasses = new TreeSet<>();
        for (Path root : classPathRoots()) {
            scanRoot(root, (name, text) -> {
                if (text.contains(MOD_DESCRIPTOR)) {
                    modClasses.add(name);
                }
                if (text.contains(SUBSCRIBER_DESCRIPTOR)) {
                    subscriberClasses.add(name);
                }
                if (text.contains(JEI_PLUGIN_DESCRIPTOR)) {
                    jeiClasses.add(name);
                }
            });
        }

        Path configDir = gameDir.resolve("config");
        for (String name : modClasses) {
            Class<?> type = loadClass(name);
            Mod mod = type == null ? null : type.getAnnotation(Mod.class);
            if (mod != null) {
                constructMod(type, mod.value(), configDir, dist);
            }
        }
        for (String name : subscriberClasses) {
            Class<?> type = loadClass(name);
            EventBusSubscriber subscriber = type == null ? null : type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                registerSubscriber(type, subscriber, dist);
            }
        }
        for (String name : jeiClasses) {
            Class<?> type = loadClass(name);
            if (type != null && Arrays.stream(type.getAnnotations())
                    .anyMatch(annotation -> annotation.annotationType().getName().equals(JEI_PLUGIN_ANNOTATION))) {
                JEI_PLUGINS.add(type);
            }
        }

        fireRegisterEvents();
        postToModBuses(FMLCommonSetupEvent::new);
        if (dist.isClient()) {
            postToModBuses(FMLClientSetupEvent::new);
        }
        postToModBuses(container -> new RegisterPayloadHandlersEvent());
        postToModBuses(container -> new RegisterCapabilitiesEvent());
        if (dist.isClient()) {
            runClientHook();
        }
        LOGGER.info("Loaded mods {}", MODS.stream().map(ModContainer::getModId).toList());
        return getMods();
    }

    public static List<ModContainer> getMods() {
        return List.copyOf(MODS);
    }

    public static Optional<ModContainer> getModContainer(String modId) {
        return MODS.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }

    /** The classes annotated {@code @JeiPlugin}, for the JEI stand-in to construct and call. */
    public static List<Class<?>> getJeiPluginClasses() {
        return List.copyOf(JEI_PLUGINS);
    }

    /** Posts one event per mod on that mod's bus, built for its container (for mod-bus events fired by other parts of the host). */
    public static <E extends Event & IModBusEvent> void postToModBuses(Function<ModContainer, E> eventFactory) {
        for (ModContainer container : MODS) {
            container.getEventBus().post(eventFactory.apply(container));
        }
    }

    /**
     * The server calls this as it starts: it becomes the current server, RegisterCommandsEvent is
     * posted on the game bus with its dispatcher, then the permission nodes are gathered
     * (PermissionGatherEvent.Nodes).
     */
    public static void onServerStarting(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher) {
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        PermissionAPI.initializePermissionAPI();
    }

    public static void onServerStopped(MinecraftServer server) {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private static void constructMod(Class<?> type, String modId, Path configDir, Dist dist) {
        if (getModContainer(modId).isPresent()) {
            throw new IllegalStateException("Two @Mod classes use the id " + modId);
        }
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus, configDir);
        MODS.add(container);
        Constructor<?> constructor = Arrays.stream(type.getConstructors()).findFirst()
                .orElseThrow(() -> new IllegalStateException(type.getName() + " has no public constructor"));
        Object[] arguments = Arrays.stream(constructor.getParameterTypes()).map(parameter -> {
            if (parameter == IEventBus.class) {
                return modBus;
            }
            if (parameter == ModContainer.class) {
                return container;
            }
            if (parameter == Dist.class) {
                return dist;
            }
            throw new IllegalStateException(type.getName() + " takes an unsupported constructor argument " + parameter.getName());
        }).toArray();
        try {
            constructor.newInstance(arguments);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Constructing mod " + modId + " failed", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Constructing mod " + modId + " failed", exception);
        }
    }

    private static void registerSubscriber(Class<?> type, EventBusSubscriber subscriber, Dist dist) {
        if (!Arrays.asList(subscriber.value()).contains(dist)) {
            return;
        }
        Optional<ModContainer> container = subscriber.modid().isEmpty() && MODS.size() == 1
                ? Optional.of(MODS.getFirst())
                : getModContainer(subscriber.modid());
        if (container.isEmpty()) {
            LOGGER.warn("Skipping {}: mod '{}' is not loaded", type.getName(), subscriber.modid());
            return;
        }
        IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.get().getEventBus() : NeoForge.EVENT_BUS;
        bus.register(type);
    }

    private static void fireRegisterEvents() {
        List<Registry<?>> ordered = new ArrayList<>();
        for (String first : FIRST_REGISTRIES) {
            for (Registry<?> registry : BuiltInRegistries.registries()) {
                if (registry.key().location().toString().equals(first)) {
                    ordered.add(registry);
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.registries()) {
            if (!ordered.contains(registry)) {
                ordered.add(registry);
            }
        }
        for (Registry<?> registry : ordered) {
            postToModBuses(container -> new RegisterEvent(registry.key(), registry));
        }
    }

    private static void runClientHook() {
        Class<?> hook;
        try {
            hook = Class.forName(CLIENT_HOOK_CLASS);
        } catch (ClassNotFoundException exception) {
            LOGGER.warn("No client loader hook {}: client mod-bus events are not fired", CLIENT_HOOK_CLASS);
            return;
        }
        try {
            Method method = hook.getMethod("onModsLoaded", List.class);
            method.invoke(null, getMods());
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("The client loader hook failed", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("The client loader hook has no public static onModsLoaded(List)", exception);
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException | LinkageError exception) {
            LOGGER.warn("Could not load annotated class {}: {}", name, exception.toString());
            return null;
        }
    }

    /** The class path entries, plus the entries named by the Class-Path of each jar's manifest (as a test runner's launcher jar uses). */
    private static List<Path> classPathRoots() {
        Deque<Path> pending = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                pending.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        // A launcher that loads the game in a class loader of its own leaves java.class.path to
        // itself: the folders and jars holding a mods.toml are then found through that loader.
        try {
            for (URL modsToml : Collections.list(Thread.currentThread().getContextClassLoader().getResources(MODS_TOML))) {
                String location = modsToml.toString();
                String root = location.substring(0, location.length() - MODS_TOML.length());
                pending.add(root.startsWith("jar:") ? Path.of(URI.create(root.substring(4, root.length() - 2))) : Path.of(URI.create(root)));
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not list the mods.toml files: {}", exception.toString());
        }
        Set<Path> roots = new LinkedHashSet<>();
        while (!pending.isEmpty()) {
            Path root = pending.poll();
            if (!roots.add(root) || !Files.isRegularFile(root)) {
                continue;
            }
            try (JarFile jar = new JarFile(root.toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (classPath != null) {
                    URI base = root.toUri();
                    for (String reference : classPath.trim().split("\\s+")) {
                        try {
                            pending.add(Path.of(base.resolve(reference)).toAbsolutePath().normalize());
                        } catch (IllegalArgumentException exception) {
                            LOGGER.warn("Ignoring class path reference {} of {}", reference, root);
                        }
                    }
                }
            } catch (IOException exception) {
                LOGGER.warn("Could not read class path jar {}: {}", root, exception.toString());
            }
        }
        return new ArrayList<>(roots);
    }

    private interface ClassSink {
        void accept(String className, String classFileText);
    }

    /** Reads each class file of a directory or jar and hands its name and bytes (as Latin-1 text, to find annotation descriptors) to the sink. */
    private static void scanRoot(Path root, ClassSink sink) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(path -> isScannedClass(root.relativize(path).toString()))::iterator) {
                        String relative = root.relativize(file).toString().replace(File.separatorChar, '/');
                        sink.accept(className(relative), new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (!entry.isDirectory() && isScannedClass(entry.getName())) {
                            try (InputStream input = jar.getInputStream(entry)) {
                                sink.accept(className(entry.getName()), new String(input.readAllBytes(), StandardCharsets.ISO_8859_1));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not scan class path entry " + root, exception);
        }
    }

    private static boolean isScannedClass(String path) {
        String normalized = path.replace(File.separatorChar, '/');
        return normalized.endsWith(".class") && !normalized.startsWith("META-INF/") && !normalized.endsWith("module-info.class");
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
