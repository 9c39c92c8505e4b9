// Stand-in for NeoForge/FML's start of the apeescape mod (buses, subscribers, @Mod class, registration, a server with the mod's data); main prints what got registered.
package net.neoforged.fml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    public static final String MOD_ID = "apeescape";
    /** Registries in the order their RegisterEvents are posted (entity types before the spawn eggs that name them). */
    public static final List<Registry<?>> REGISTRATION_ORDER = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE,
            BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.SOUND_EVENT,
            NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, BuiltInRegistries.CREATIVE_MODE_TAB);
    private static StandInHost instance;

    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final ModContainer container = new ModContainer(MOD_ID);
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    private final List<Path> modRoots = new ArrayList<>();
    private final List<Class<?>> clientSubscribers = new ArrayList<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    private final ResourceManager resourceManager = id -> Optional.ofNullable(loader.getResource("data/" + id.getNamespace() + "/" + id.getPath()))
            .map(url -> new Resource(url::openStream));
    private final List<IGlobalLootModifier> lootModifiers = CommonHooks.LOOT_MODIFIERS;
    private Map<Identifier, ResourceManagerReloadListener> reloadListeners = Map.of();
    private MinecraftServer server;
    private boolean clientStarted;

    private StandInHost() {}

    /** Starts the mod once (common start and a server); with {@link Dist#CLIENT} also the client start, once. */
    public static synchronized StandInHost start(Dist dist) {
        if (instance == null) {
            instance = new StandInHost();
            instance.startCommon();
            if (dist == Dist.CLIENT) instance.startClient();
            instance.startServer();
        } else if (dist == Dist.CLIENT && !instance.clientStarted) {
            instance.startClient();
        }
        return instance;
    }

    /** Marks another mod as loaded (e.g. "curios"), as if its jar were present. */
    public static void loadMod(String modId) {
        ModList.get().add(new ModContainer(modId));
    }

    public IEventBus modBus() { return modBus; }

    public ModContainer container() { return container; }

    public MinecraftServer server() { return server; }

    public ServerLevel overworld() { return server.overworld(); }

    /** Each creative tab's items: the tab's own display items, then what BuildCreativeModeTabContentsEvent added. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents() { return tabContents; }

    /** The global loot modifiers listed in data/neoforge/loot_modifiers/global_loot_modifiers.json, decoded. */
    public List<IGlobalLootModifier> lootModifiers() { return lootModifiers; }

    /** The listeners added on AddServerReloadListenersEvent (all were run against the resource manager). */
    public Map<Identifier, ResourceManagerReloadListener> reloadListeners() { return reloadListeners; }

    private void startCommon() {
        ModList.get().add(container);
        for (Class<?> c : scanModClasses()) {
            Mod mod = c.getAnnotation(Mod.class);
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (mod != null && mod.value().equals(MOD_ID)) construct(c);
            if (sub == null || !sub.modid().equals(MOD_ID)) continue;
            // Client-only subscribers are subscribed only in startClient, after every mod-bus
            // event below has been posted, so their mod-bus handlers miss RegisterEvent and common
            // setup; NeoForge registers a client's subscribers while constructing the mod, before
            // those events.
            if (Arrays.asList(sub.value()).contains(Dist.DEDICATED_SERVER)) subscribe(c);
            else clientSubscribers.add(c);
        }
        // RegisterEvent is posted only for the listed registries, in this fixed order; NeoForge
        // posts it for every registry.
        REGISTRATION_ORDER.forEach(r -> modBus.post(new RegisterEvent(r)));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
    }

    private void startClient() {
        clientStarted = true;
        clientSubscribers.forEach(this::subscribe);
        NetworkRegistry.setClientPlayer(() -> Minecraft.getInstance() == null ? null : Minecraft.getInstance().player);
        StandInClient.start(modBus);
    }

    private void startServer() {
        RegistryAccess registries = registryAccess();
        server = new MinecraftServer(resourceManager, registries);
        reloadListeners = Collections.unmodifiableMap(NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent()).getListeners());
        // Each listener runs once, synchronously, at start; Minecraft runs them again on every
        // data reload.
        reloadListeners.values().forEach(l -> l.onResourceManagerReload(resourceManager));
        loadLootModifiers();
        loadLootTables();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>(List.of(CreativeModeTabs.SPAWN_EGGS));
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(t -> tabs.add(BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(t).orElseThrow()));
        for (ResourceKey<CreativeModeTab> key : tabs) {
            List<ItemStack> items = new ArrayList<>();
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key.identifier());
            if (tab != null) {
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(registries));
                items.addAll(tab.getDisplayItems());
            }
            items.addAll(modBus.post(new BuildCreativeModeTabContentsEvent(key)).getEntries());
            tabContents.put(key, items);
        }
    }

    private void loadLootModifiers() {
        Map<Identifier, JsonElement> files = dataFiles("loot_modifiers");
        JsonElement index = files.get(Identifier.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
        if (index == null) return;
        for (JsonElement entry : index.getAsJsonObject().getAsJsonArray("entries")) {
            JsonObject json = files.get(Identifier.parse(entry.getAsString())).getAsJsonObject();
            lootModifiers.add(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(Identifier.parse(json.get("type").getAsString())).decode(json));
        }
    }

    /** data/NS/loot_table/PATH.json into the server's loot tables (NS:PATH): pools rolling item entries, what the mod's block tables use. */
    private void loadLootTables() {
        dataFiles("loot_table").forEach((id, json) -> {
            LootTable.Builder table = LootTable.lootTable().setParamSet(LootContextParamSets.BLOCK);
            for (JsonElement p : json.getAsJsonObject().getAsJsonArray("pools")) {
                // Only item entries and a constant rolls value are read, every table gets the
                // block parameter set, and weights, functions and conditions in the file are
                // ignored; Minecraft's loot table codec reads all of these.
                LootPool.Builder pool = LootPool.lootPool().setRolls(ConstantValue.exactly(p.getAsJsonObject().get("rolls").getAsFloat()));
                for (JsonElement e : p.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!entry.get("type").getAsString().equals("minecraft:item")) throw new IllegalArgumentException("Unknown loot entry type in " + id);
                    pool.add(LootItem.lootTableItem(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()))));
                }
                table.withPool(pool);
            }
            server.reloadableRegistries().register(ResourceKey.create(Registries.LOOT_TABLE, id), table.build());
        });
    }

    /** The built-in registries plus the data registries read from the mod's data/ (and their tags). */
    private RegistryAccess registryAccess() {
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.add(Enchantments.bootstrap(dataRegistry(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC::decode)));
        all.add(DamageTypes.bootstrap(dataRegistry(Registries.DAMAGE_TYPE, json -> {
            JsonObject o = json.getAsJsonObject();
            return new DamageType(o.get("message_id").getAsString(), o.get("exhaustion").getAsFloat());
        })));
        all.add(biomes());
        for (Registry<?> registry : all) loadTags(registry);
        return new RegistryAccess.ImmutableRegistryAccess(all);
    }

    /** The vanilla biomes the mod's missions name, all in minecraft:is_overworld, with the mod's add_spawns biome modifiers applied. */
    private Registry<Biome> biomes() {
        Map<String, MobSpawnSettings.Builder> settings = new LinkedHashMap<>();
        for (String name : List.of("plains", "forest", "desert", "swamp", "ocean", "windswept_hills")) settings.put(name, new MobSpawnSettings.Builder());
        for (JsonElement json : dataFiles("neoforge/biome_modifier").values()) {
            JsonObject o = json.getAsJsonObject();
            if (!o.get("type").getAsString().equals("neoforge:add_spawns")) continue;
            JsonArray biomes = array(o.get("biomes"));
            for (JsonElement s : array(o.get("spawners"))) {
                JsonObject spawner = s.getAsJsonObject();
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(spawner.get("type").getAsString()));
                MobSpawnSettings.SpawnerData data = new MobSpawnSettings.SpawnerData(type, spawner.get("minCount").getAsInt(), spawner.get("maxCount").getAsInt());
                settings.forEach((name, builder) -> {
                    // Only the literal #minecraft:is_overworld tag and plain minecraft: biome ids
                    // match; NeoForge resolves any biome tag or list.
                    if (biomes.contains(new JsonPrimitive("#minecraft:is_overworld")) || biomes.contains(new JsonPrimitive("minecraft:" + name)))
                        builder.addSpawn(type.getCategory(), spawner.get("weight").getAsInt(), data);
                });
            }
        }
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.BIOME);
        TagKey<Biome> overworld = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_overworld"));
        settings.forEach((name, builder) -> overworld.add(Registry.register(registry, Identifier.withDefaultNamespace(name), new Biome(builder.build()))));
        return registry;
    }

    private static JsonArray array(JsonElement json) {
        if (json.isJsonArray()) return json.getAsJsonArray();
        JsonArray array = new JsonArray();
        array.add(json);
        return array;
    }

    private <T> Registry<T> dataRegistry(ResourceKey<Registry<T>> key, Function<JsonElement, T> reader) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        dataFiles(key.identifier().getPath()).forEach((id, json) -> registry.register(ResourceKey.create(key, id), reader.apply(json)));
        return registry;
    }

    /** Fills each tag of data/NS/tags/REGISTRY/NAME.json with the registry's values it names. */
    private <T> void loadTags(Registry<T> registry) {
        dataFiles("tags/" + registry.key().identifier().getPath()).forEach((id, json) -> {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            json.getAsJsonObject().getAsJsonArray("values").forEach(v -> {
                T value = registry.getValue(Identifier.parse(v.getAsString()));
                // Unknown ids are skipped silently; Minecraft refuses to load a tag with a missing
                // required entry.
                if (value != null) tag.add(value);
            });
        });
    }

    /** data/NS/DIR/PATH.json in the mod files, by NS:PATH. */
    private Map<Identifier, JsonElement> dataFiles(String dir) {
        Map<Identifier, JsonElement> files = new LinkedHashMap<>();
        for (Path root : modRoots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> paths = Files.walk(base)) {
                        for (Path p : paths.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String path = base.relativize(p).toString().replace('\\', '/');
                            try (Reader r = Files.newBufferedReader(p)) {
                                files.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - 5)), JsonParser.parseReader(r));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return files;
    }

    /** The classes of the mod files (classpath roots holding META-INF/neoforge.mods.toml) that carry @Mod or @EventBusSubscriber. */
    private List<Class<?>> scanModClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Path root = url.getProtocol().equals("jar")
                        ? FileSystems.newFileSystem(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())).getPath("/")
                        : Path.of(url.toURI()).getParent().getParent();
                modRoots.add(root);
                try (Stream<Path> paths = Files.walk(root)) {
                    for (Path p : paths.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
                        if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                        String name = root.relativize(p).toString().replace('\\', '/').replace('/', '.');
                        found.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod files", e);
        }
        return found;
    }

    private void construct(Class<?> modClass) {
        try {
            // Only a public constructor taking exactly an IEventBus and a ModContainer is used;
            // NeoForge also accepts other parameter sets, such as none or one with a Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw sneaky(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
    }

    /** Registers the static @SubscribeEvent methods: mod-bus events on the mod bus, the others on the game bus. */
    private void subscribe(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            listen(s, m.getParameterTypes()[0].asSubclass(Event.class), m);
        }
    }

    private <T extends Event> void listen(SubscribeEvent s, Class<T> type, Method m) {
        IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
        bus.addListener(s.priority(), s.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw sneaky(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = start(Dist.CLIENT);
        System.out.println("Started mod " + MOD_ID + " (client and server)");
        for (Registry<?> registry : REGISTRATION_ORDER) printIds(registry.key().identifier().toString(), registry);
        for (var key : List.of(Registries.ENCHANTMENT, Registries.DAMAGE_TYPE, Registries.BIOME))
            printIds(key.identifier().toString(), host.server.registryAccess().lookupOrThrow(key));
        System.out.println("payloads (" + NetworkRegistry.payloads().size() + "): " + NetworkRegistry.payloads().keySet());
        System.out.println("creative tabs: " + host.tabContents.entrySet().stream()
                .map(e -> e.getKey().identifier() + "=" + e.getValue().size() + " items").toList());
        System.out.println("configs: " + host.container.getConfigs().stream().map(c -> c.getType().name()).toList());
        System.out.println("global loot modifiers: " + host.lootModifiers.stream().map(m -> m.getClass().getSimpleName()).toList());
        System.out.println("reload listeners: " + host.reloadListeners.keySet());
        Class<?> missions = Class.forName("com.callevan.apeescape.mission.MissionManager", true, host.loader);
        var field = missions.getDeclaredField("definitions");
        field.setAccessible(true);
        List<?> definitions = (List<?>) field.get(null);
        List<Object> ids = new ArrayList<>();
        for (Object d : definitions) ids.add(d.getClass().getMethod("getId").invoke(d));
        System.out.println("mission definitions (" + ids.size() + "): " + ids);
        StandInClient.describe().forEach((what, list) -> System.out.println(what + " (" + list.size() + "): " + list));
    }

    private static void printIds(String name, Registry<?> registry) {
        List<String> ids = new ArrayList<>();
        for (Object value : registry) ids.add(String.valueOf(idOf(registry, value)));
        System.out.println(name + " (" + ids.size() + "): " + ids);
    }

    @SuppressWarnings("unchecked")
    private static <T> Identifier idOf(Registry<T> registry, Object value) {
        return registry.getKey((T) value);
    }
}
