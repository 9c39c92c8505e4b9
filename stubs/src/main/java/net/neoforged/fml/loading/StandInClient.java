// Stand-in host's client start (what NeoForge does for the client dist): client events and the Minecraft client.
package net.neoforged.fml.loading;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Keeps what each client event registered; tests and StandInHost.main read it through the accessors. */
public final class StandInClient {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final List<KeyMapping.Category> KEY_CATEGORIES = new ArrayList<>();
    private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> MENU_SCREENS = new LinkedHashMap<>();
    private static final Map<ModelLayerLocation, LayerDefinition> LAYER_DEFINITIONS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> BLOCK_ENTITY_RENDERER_PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> PLAYER_RENDERERS = new EnumMap<>(PlayerModelType.class);
    private static final Map<PlayerModelType, AvatarRenderer<ClientMannequin>> MANNEQUIN_RENDERERS = new EnumMap<>(PlayerModelType.class);
    private static final List<RegisterGuiLayersEvent.NamedLayer> GUI_LAYERS = new ArrayList<>();
    private static final Map<Item, List<IItemDecorator>> ITEM_DECORATORS = new LinkedHashMap<>();
    private static final Map<Item, IClientItemExtensions> CLIENT_EXTENSIONS = new LinkedHashMap<>();
    private static final Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> ITEM_MODEL_PROPERTIES = new LinkedHashMap<>();
    private static final Map<Item, GeoItemRenderer<?>> GEO_ITEM_RENDERERS = new LinkedHashMap<>();
    private static EntityRendererProvider.Context rendererContext;

    private StandInClient() {}

    /** Called by StandInHost for the client dist, after the common start. */
    public static void start(IEventBus modBus) {
        // Unlike the real client, this Minecraft holds only a render dispatcher over RENDERERS,
        // and its level and local player are set directly by this method.
        Minecraft minecraft = new Minecraft(new EntityRenderDispatcher(RENDERERS));
        List<Registry<?>> builtIn = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(builtIn::add);
        // The client level gets only the built-in registries, so the buffers made in openMenu
        // carry no registries that a server would send.
        minecraft.level = new ClientLevel(Level.OVERWORLD, new RegistryAccess.ImmutableRegistryAccess(builtIn));
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.level.addFreshEntity(minecraft.player);

        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS, KEY_CATEGORIES));
        modBus.post(new RegisterMenuScreensEvent(MENU_SCREENS));

        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        LAYER_DEFINITIONS.putAll(LayerDefinitions.createRoots());
        layers.forEach((location, definition) -> LAYER_DEFINITIONS.put(location, definition.get()));
        EntityModelSet modelSet = new EntityModelSet(LAYER_DEFINITIONS);
        rendererContext = new EntityRendererProvider.Context(modelSet, new ItemModelResolver());

        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS, BLOCK_ENTITY_RENDERER_PROVIDERS));
        RENDERER_PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.create(rendererContext)));
        BlockEntityRendererProvider.Context blockEntityContext = new BlockEntityRendererProvider.Context(modelSet);
        BLOCK_ENTITY_RENDERER_PROVIDERS.forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(blockEntityContext)));
        for (PlayerModelType skin : PlayerModelType.values()) {
            PLAYER_RENDERERS.put(skin, new AvatarRenderer<>(rendererContext, skin == PlayerModelType.SLIM));
            MANNEQUIN_RENDERERS.put(skin, new AvatarRenderer<>(rendererContext, skin == PlayerModelType.SLIM));
        }
        RENDERERS.put(EntityType.PLAYER, PLAYER_RENDERERS.get(PlayerModelType.WIDE));
        modBus.post(new EntityRenderersEvent.AddLayers(PLAYER_RENDERERS, MANNEQUIN_RENDERERS, rendererContext));

        // Only one vanilla HUD layer, with an empty render, goes in ahead of the mod layers, while
        // NeoForge lists every vanilla layer here.
        GUI_LAYERS.add(new RegisterGuiLayersEvent.NamedLayer(VanillaGuiLayers.SELECTED_ITEM_NAME, (graphics, delta) -> {}));
        modBus.post(new RegisterGuiLayersEvent(GUI_LAYERS));
        modBus.post(new RegisterItemDecorationsEvent(ITEM_DECORATORS));
        modBus.post(new RegisterClientExtensionsEvent(CLIENT_EXTENSIONS));
        // GeckoLib's client init: each GeoItem hands out its renderer provider
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof GeoItem geoItem) geoItem.createGeoRenderer(provider -> GEO_ITEM_RENDERERS.put(item, provider.getGeoItemRenderer()));
        }
        modBus.post(new RegisterRangeSelectItemModelPropertyEvent(ITEM_MODEL_PROPERTIES));
        modBus.post(new FMLClientSetupEvent());
    }

    public static List<KeyMapping> keyMappings() { return KEY_MAPPINGS; }
    public static List<KeyMapping.Category> keyCategories() { return KEY_CATEGORIES; }
    public static Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> menuScreens() { return MENU_SCREENS; }
    public static Map<ModelLayerLocation, LayerDefinition> layerDefinitions() { return LAYER_DEFINITIONS; }
    /** Built renderers per entity type (the player type maps to the wide player renderer). */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> renderers() { return RENDERERS; }
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers() { return BLOCK_ENTITY_RENDERERS; }
    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers() { return PLAYER_RENDERERS; }
    public static Map<PlayerModelType, AvatarRenderer<ClientMannequin>> mannequinRenderers() { return MANNEQUIN_RENDERERS; }
    /** HUD layers bottom to top, vanilla ones included. */
    public static List<RegisterGuiLayersEvent.NamedLayer> guiLayers() { return GUI_LAYERS; }
    public static Map<Item, List<IItemDecorator>> itemDecorators() { return ITEM_DECORATORS; }
    public static Map<Item, IClientItemExtensions> clientExtensions() { return CLIENT_EXTENSIONS; }
    public static Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> itemModelProperties() { return ITEM_MODEL_PROPERTIES; }
    public static Map<Item, GeoItemRenderer<?>> geoItemRenderers() { return GEO_ITEM_RENDERERS; }

    /**
     * What the client does with the server's open-screen packet: the menu type makes the client's menu from the extra
     * data's bytes, and the screen registered for that type opens on it (nothing without a client player or a screen).
     */
    @SuppressWarnings("unchecked")
    public static void openMenu(MenuType<?> type, int containerId, Component title, Consumer<RegistryFriendlyByteBuf> extraData) {
        Minecraft minecraft = Minecraft.getInstance();
        var constructor = (MenuScreens.ScreenConstructor<AbstractContainerMenu, ?>) MENU_SCREENS.get(type);
        if (minecraft == null || minecraft.player == null || constructor == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), minecraft.level.registryAccess());
        extraData.accept(buf);
        AbstractContainerMenu menu = type.create(containerId, minecraft.player.getInventory(), buf);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    /** What the client does with the server's close-container packet: the screen and the client's menu close. */
    public static void closeMenu() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return;
        minecraft.setScreen(null);
        minecraft.player.containerMenu = null;
    }

    /** What got registered, by kind, as StandInHost.main prints it. */
    public static Map<String, List<String>> describe() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        out.put("key mappings", KEY_MAPPINGS.stream().map(KeyMapping::getName).toList());
        out.put("menu screens", MENU_SCREENS.keySet().stream().map(t -> String.valueOf(BuiltInRegistries.MENU.getKey(t))).toList());
        out.put("layer definitions", LAYER_DEFINITIONS.keySet().stream().map(String::valueOf).toList());
        out.put("entity renderers", RENDERERS.entrySet().stream()
                .map(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getKey()) + "=" + e.getValue().getClass().getSimpleName()).toList());
        out.put("block entity renderers", BLOCK_ENTITY_RENDERERS.entrySet().stream()
                .map(e -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(e.getKey()) + "=" + e.getValue().getClass().getSimpleName()).toList());
        out.put("gui layers", GUI_LAYERS.stream().map(l -> String.valueOf(l.name())).toList());
        out.put("item decorations", ITEM_DECORATORS.entrySet().stream()
                .map(e -> BuiltInRegistries.ITEM.getKey(e.getKey()) + "=" + e.getValue().stream().map(d -> d.getClass().getSimpleName()).toList()).toList());
        out.put("client extensions", CLIENT_EXTENSIONS.entrySet().stream()
                .map(e -> BuiltInRegistries.ITEM.getKey(e.getKey()) + "=" + e.getValue().getClass().getSimpleName()).toList());
        out.put("item model properties", ITEM_MODEL_PROPERTIES.keySet().stream().map(String::valueOf).toList());
        out.put("geckolib item renderers", GEO_ITEM_RENDERERS.entrySet().stream()
                .map(e -> BuiltInRegistries.ITEM.getKey(e.getKey()) + "=" + e.getValue().getClass().getSimpleName()).toList());
        return out;
    }

    /** The context renderers were built with: its model set bakes every registered layer. */
    public static EntityRendererProvider.Context rendererContext() { return rendererContext; }
}
