// Stand-in for FML's mod loading (net.neoforged.fml): the host's loader, which finds, constructs and sets up the mods.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Host class. {@link #load} runs, in order: dist and game dir set; mods read from every classpath
 * {@code META-INF/neoforge.mods.toml} ({@code jei} added with {@code withJei}); a fresh mod bus and a fresh
 * {@code NeoForge.EVENT_BUS}; each {@code @Mod} class of those classpath entries constructed with
 * {@code (IEventBus, ModContainer)}; {@code @EventBusSubscriber} classes of this dist registered (game bus, or
 * the mod bus when asked); {@code DeferredRegister}s resolved; {@code RegisterPayloadHandlersEvent} posted on the
 * mod bus; configs loaded from {@code <gameDir>/config} (COMMON, and CLIENT on the client); on the client,
 * {@code RegisterKeyMappingsEvent} and {@code RegisterGuiLayersEvent} posted on the mod bus. Can run again in the same JVM.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModLoader() {
    }

    public static void load(Dist dist, Path gameDir, boolean withJei) {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(gameDir);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();

        Set<String> modIds = new LinkedHashSet<>();
        List<Path> roots = new ArrayList<>();
        readModsToml(loader, modIds, roots);
        if (withJei) modIds.add("jei");
        ModList mods = new ModList(modIds, roots, loader);
        ModList.set(mods);

        IEventBus bus = BusBuilder.builder().build();
        // NeoForge's game bus is a single final instance. Here each load replaces it.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        NetworkRegistry.clear();

        List<ModContainer> containers = new ArrayList<>();
        for (ModList.Annotated a : mods.scan(Mod.class)) {
            String modId = (String) a.values().get("value");
            if (!modIds.contains(modId)) throw new IllegalStateException("@Mod " + modId + " is not in " + MODS_TOML);
            ModContainer container = new ModContainer(modId);
            construct(mods.load(a.className(), true), bus, container);
            containers.add(container);
        }

        for (ModList.Annotated a : mods.scan(EventBusSubscriber.class)) {
            Object dists = a.values().get("value");
            if (dists instanceof List<?> list && !list.contains(dist.name())) continue;
            boolean onModBus = EventBusSubscriber.Bus.MOD.name().equals(a.values().get("bus"));
            (onModBus ? bus : NeoForge.EVENT_BUS).register(mods.load(a.className(), true));
        }

        DeferredRegister.resolvePending();
        bus.post(new RegisterPayloadHandlersEvent());
        for (ModContainer container : containers) {
            for (ModConfig config : container.configs()) {
                // SERVER configs are never loaded here. NeoForge loads them for each world when a
                // server starts.
                if (config.getType() == ModConfig.Type.COMMON
                        || (config.getType() == ModConfig.Type.CLIENT && dist == Dist.CLIENT)) {
                    config.load(FMLPaths.CONFIGDIR.get());
                }
            }
        }
        if (dist == Dist.CLIENT) ClientEvents.post(bus);
    }

    /** Only loaded on the client dist. */
    private static final class ClientEvents {
        static void post(IEventBus bus) {
            bus.post(new RegisterKeyMappingsEvent());
            bus.post(new RegisterGuiLayersEvent());
        }
    }

    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        try {
            // Only an (IEventBus, ModContainer) constructor is accepted. NeoForge also allows
            // constructors with no arguments, with the arguments in other orders, or with a Dist
            // parameter.
            Constructor<?> ctor = modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class);
            ctor.newInstance(bus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private static void readModsToml(ClassLoader loader, Set<String> modIds, List<Path> roots) {
        try {
            Enumeration<URL> urls = loader.getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Config toml = new TomlParser().parse(r);
                    List<Config> entries = toml.get("mods");
                    if (entries != null) for (Config mod : entries) modIds.add(mod.get("modId"));
                }
                Path root = root(url);
                if (!roots.contains(root)) roots.add(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The classpath entry (directory or jar) holding {@code url}. */
    private static Path root(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            Path file = Path.of(url.toURI());
            return file.getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
