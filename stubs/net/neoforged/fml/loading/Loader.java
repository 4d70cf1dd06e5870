// Stand-in for NeoForge's mod loader (FML): finds the mods on the classpath and starts them on the stand-in host, once per JVM.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

/**
 * Loads the mods declared by META-INF/neoforge.mods.toml files on the classpath: applies their mixins, constructs
 * every @Mod class of their class roots (dependencies first) on its own mod bus, registers their
 * @EventBusSubscriber classes, loads their configs with defaults and fires the loading events; with the client side
 * also the client registration events. The results stay readable here.
 */
public final class Loader {
    private static final String MANIFEST = "META-INF/neoforge.mods.toml";
    private static final ClassLoader CLASSES = Loader.class.getClassLoader();
    private static Loader instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> declared = new ArrayList<>();
    private final Map<String, String> modPackages = new LinkedHashMap<>();
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final List<Path> classRoots = new ArrayList<>();
    private final Set<Class<?>> subscribed = new HashSet<>();
    private final MinecraftServer server = new MinecraftServer();
    private final RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
    private final RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
    private final RegisterMenuScreensEvent screens = new RegisterMenuScreensEvent();
    private final EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
    private final EntityRenderersEvent.RegisterRenderers rendererProviders = new EntityRenderersEvent.RegisterRenderers();
    private final ModelEvent.RegisterStandalone standaloneModels = new ModelEvent.RegisterStandalone();
    private final RegisterColorHandlersEvent.BlockTintSources tints = new RegisterColorHandlersEvent.BlockTintSources();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private EntityModelSet entityModels;
    private boolean client;

    private Loader() {
    }

    /** Loads the mods once per JVM; asking for the client side later adds the client part. */
    public static synchronized Loader load(Dist dist) {
        if (instance == null) {
            instance = new Loader();
            instance.start(dist);
        }
        if (dist == Dist.CLIENT && !instance.client) {
            instance.startClient();
        }
        return instance;
    }

    private void start(Dist dist) {
        Bootstrap.bootStrap();
        discover();
        subscribe(dist);
        // Every config spec is loaded from an empty map, so all values stay at their defaults; FML
        // reads them from config files.
        mods.values().forEach(mod -> mod.getConfigs().stream().map(ModConfig::spec).forEach(spec -> spec.load(Map.of())));
        // NeoForge's own registries join BuiltInRegistries.REGISTRY when their class loads.
        NeoForgeRegistries.CONDITION_SERIALIZERS.key();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> Boolean.compare(a != BuiltInRegistries.BLOCK, b != BuiltInRegistries.BLOCK));
        registries.forEach(registry -> post(new RegisterEvent(registry.key(), registry)));
        post(capabilities);
        post(new RegisterPayloadHandlersEvent());
        setup(new FMLCommonSetupEvent());
        // Only an overworld is created, after common setup; a Minecraft server also has the nether
        // and the end.
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)));
        // Commands are registered once, at load; in Minecraft this event fires again when data
        // packs reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        post(gameTests);
    }

    private void startClient() {
        client = true;
        subscribe(Dist.CLIENT);
        setup(new FMLClientSetupEvent());
        post(screens);
        post(layers);
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        // Layer definitions are baked once, right after the event, not on each resource reload as
        // in Minecraft.
        layers.getLayerDefinitions().forEach((layer, definition) -> baked.put(layer, definition.get()));
        entityModels = new EntityModelSet(baked);
        post(rendererProviders);
        rendererProviders.getBlockEntityRenderers().forEach((type, provider) -> renderers.put(type,
                provider.create(new BlockEntityRendererProvider.Context(entityModels, new ItemModelResolver()))));
        Minecraft.getInstance().getBlockEntityRenderDispatcher().setRenderers(renderers);
        post(standaloneModels);
        // Placeholder model files bake to quads that draw nothing; a key without a model file stays unbaked.
        standaloneModels.getModels().forEach((key, model) -> {
            if (CLASSES.getResource("assets/" + model.modelId().getNamespace() + "/models/" + model.modelId().getPath() + ".json") != null) {
                @SuppressWarnings("unchecked")
                var quads = (StandaloneModelKey<QuadCollection>) key;
                Minecraft.getInstance().getModelManager().putStandaloneModel(quads, new QuadCollection(List.of(), Map.of()));
            }
        });
        post(new RegisterClientExtensionsEvent());
        post(new RegisterGuiLayersEvent());
        post(tints);
    }

    private void post(Event event) {
        mods.values().forEach(mod -> mod.getEventBus().post(event));
    }

    private void setup(ParallelDispatchEvent event) {
        // Listeners run one after another on this thread and the enqueued work runs right after,
        // whereas FML may dispatch these events to mods in parallel.
        post(event);
        event.runEnqueuedWork();
    }

    // ---- discovery ----

    private void discover() {
        Map<String, Class<?>> found = new LinkedHashMap<>();
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(CLASSES.getResources(MANIFEST))) {
                Path manifestPath = Path.of(url.toURI());
                TomlParseResult manifest = Toml.parse(manifestPath);
                if (manifest.hasErrors()) {
                    throw new IllegalStateException(url + ": " + manifest.errors());
                }
                for (TomlTable mod : tables(manifest.getArray("mods"))) {
                    String id = mod.getString("modId");
                    declared.add(id);
                    // Only each dependency's modId is read; version ranges, the required or
                    // optional type and ordering are ignored, and ids with no @Mod class here are
                    // skipped when ordering.
                    dependencies.put(id, tables(manifest.getArray(List.of("dependencies", id))).stream()
                            .map(dependency -> dependency.getString("modId")).toList());
                }
                for (TomlTable mixins : tables(manifest.getArray("mixins"))) {
                    applyMixins(mixins.getString("config"));
                }
                classRoots.add(manifestPath.getParent().getParent());
                scan(manifestPath.getParent().getParent(), found);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the mods on the classpath", e);
        }
        for (String id : declared) {
            if (!found.containsKey(id)) {
                throw new IllegalStateException("Mod " + id + " is declared in " + MANIFEST + " but has no @Mod class");
            }
        }
        List<String> order = new ArrayList<>();
        found.keySet().forEach(id -> dependenciesFirst(id, dependencies, found, order));
        order.forEach(id -> construct(id, found.get(id)));
    }

    private static List<TomlTable> tables(TomlArray array) {
        List<TomlTable> tables = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            tables.add(array.getTable(i));
        }
        return tables;
    }

    private static void dependenciesFirst(String id, Map<String, List<String>> dependencies, Map<String, Class<?>> found,
            List<String> order) {
        if (found.containsKey(id) && !order.contains(id)) {
            dependencies.getOrDefault(id, List.of()).forEach(dependency -> dependenciesFirst(dependency, dependencies, found, order));
            order.add(id);
        }
    }

    /** Finds the @Mod and @EventBusSubscriber classes of a class root (their annotations named in the class file). */
    private void scan(Path root, Map<String, Class<?>> found) throws IOException, ClassNotFoundException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            boolean mod = bytes.contains(Type.getDescriptor(Mod.class));
            if (!mod && !bytes.contains(Type.getDescriptor(EventBusSubscriber.class))) {
                continue;
            }
            String relative = root.relativize(file).toString();
            Class<?> type = Class.forName(relative.substring(0, relative.length() - 6).replace(file.getFileSystem().getSeparator(), "."),
                    false, CLASSES);
            if (type.isAnnotationPresent(Mod.class)) {
                found.put(type.getAnnotation(Mod.class).value(), type);
            } else if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
    }

    private void construct(String id, Class<?> type) {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(id, bus);
        mods.put(id, container);
        modPackages.put(id, type.getPackageName());
        try {
            // Takes the first public constructor and passes null for any parameter other than
            // IEventBus or ModContainer, where FML also supplies Dist.
            var constructor = type.getConstructors()[0];
            constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? bus : parameter == ModContainer.class ? container : null).toArray());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + id + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the static @SubscribeEvent methods of the subscribers for this side: mod-bus events on their mod's bus. */
    private void subscribe(Dist dist) {
        for (Class<?> type : subscribers) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            String modId = annotation.modid().isEmpty() ? modPackages.entrySet().stream()
                    .filter(mod -> type.getPackageName().startsWith(mod.getValue())).map(Map.Entry::getKey).findFirst().orElse("")
                    : annotation.modid();
            // A subscriber only counts when its package starts with its mod's @Mod package, even
            // with an explicit modid; FML ties subscribers to mods by mod file instead.
            if (!mods.containsKey(modId) || !type.getPackageName().startsWith(modPackages.get(modId))
                    || !Arrays.asList(annotation.value()).contains(dist) || !subscribed.add(type)) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
                if (subscription == null || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<Event> event = (Class<Event>) method.getParameterTypes()[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? mods.get(modId).getEventBus() : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(subscription.priority(), subscription.receiveCanceled(), event, posted -> call(method, posted));
            }
        }
    }

    private static void call(Method method, Object... arguments) {
        try {
            method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- mixins: no runtime; a HEAD injection is wired to the target's stand-in hook field "<method>HeadHook" ----

    private static void applyMixins(String config) throws IOException, ReflectiveOperationException {
        JsonObject json;
        try (InputStream in = CLASSES.getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config " + config + " is missing");
            }
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement name : json.getAsJsonArray("mixins")) {
            Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString(), false, CLASSES);
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                handler.setAccessible(true);
                for (String target : mixinTargets(mixin)) {
                    for (String method : inject.method()) {
                        if (inject.at().length != 1 || !inject.at()[0].value().equals("HEAD")) {
                            throw new IllegalStateException("The stand-in host only injects at HEAD: " + handler);
                        }
                        Field hook = Class.forName(target, true, CLASSES).getField(method + "HeadHook");
                        hook.set(null, (BiConsumer<Object, CallbackInfo>) (argument, callback) -> call(handler, argument, callback));
                    }
                }
            }
        }
    }

    /** The classes a mixin targets: @Mixin is kept only in the class file, so it is read from there. */
    private static List<String> mixinTargets(Class<?> mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = CLASSES.getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return name.equals("value") ? this : null;
                        }

                        @Override
                        public void visit(String name, Object value) {
                            if (value instanceof Type target) {
                                targets.add(target.getClassName());
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    // ---- what was loaded ----

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public Map<String, ModContainer> mods() {
        return Collections.unmodifiableMap(mods);
    }

    /** The mods declared by a neoforge.mods.toml (the others were found beside them as their dependencies). */
    public List<String> declaredMods() {
        return Collections.unmodifiableList(declared);
    }

    /** The classes of the mods' class roots carrying the annotation (FML's scan data, as JEI and EMI read it). */
    public List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : classRoots) {
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path file : walk.filter(file -> file.toString().endsWith(".class")).toList()) {
                    if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(Type.getDescriptor(annotation))) {
                        String relative = root.relativize(file).toString();
                        Class<?> type = Class.forName(relative.substring(0, relative.length() - 6)
                                .replace(file.getFileSystem().getSeparator(), "."), false, CLASSES);
                        if (type.isAnnotationPresent(annotation)) {
                            classes.add(type);
                        }
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Could not scan " + root, e);
            }
        }
        return classes;
    }

    public IEventBus modBus(String modId) {
        return mods.get(modId).getEventBus();
    }

    public RegisterCapabilitiesEvent capabilities() {
        return capabilities;
    }

    public RegisterGameTestsEvent gameTests() {
        return gameTests;
    }

    public RegisterMenuScreensEvent screens() {
        return screens;
    }

    public EntityRenderersEvent.RegisterLayerDefinitions layerDefinitions() {
        return layers;
    }

    public EntityModelSet entityModels() {
        return entityModels;
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers() {
        return Collections.unmodifiableMap(renderers);
    }

    public ModelEvent.RegisterStandalone standaloneModels() {
        return standaloneModels;
    }

    public RegisterColorHandlersEvent.BlockTintSources tints() {
        return tints;
    }
}
