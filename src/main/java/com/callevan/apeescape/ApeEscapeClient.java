/*
 * Client-side wiring for the "apeescape" mod, subscribed to NeoForge client events so that none of
 * it loads on a dedicated server. Each static handler answers one registration event: model layer
 * definitions, entity and block-entity renderers, a cosmetic helmet layer on player and mannequin
 * renderers, item decorations, a range-select item model property, per-item client extensions, and
 * the config screen factory. The handlers keep no state and never call each other; the framework
 * decides when each runs. Layer locations registered in registerLayerDefinitions are what any
 * renderer built in registerRenderers can bake from its context, so a model needs an entry in both
 * places to draw.
 */
package com.callevan.apeescape;

import com.callevan.apeescape.client.ApeEscapeConfigurationSectionScreen;
import com.callevan.apeescape.client.ElectroMagnetClientExtensions;
import com.callevan.apeescape.client.EnchantmentBookDecorator;
import com.callevan.apeescape.client.MegaPunchClientExtensions;
import com.callevan.apeescape.client.NewItemDecorator;
import com.callevan.apeescape.client.SuperHoopClientExtensions;
import com.callevan.apeescape.client.model.BalloonModel;
import com.callevan.apeescape.client.model.BananarangModel;
import com.callevan.apeescape.client.model.BulletModel;
import com.callevan.apeescape.client.model.CasiModel;
import com.callevan.apeescape.client.model.CreeperMonkeyModel;
import com.callevan.apeescape.client.model.DarkBeamModel;
import com.callevan.apeescape.client.model.MonkeyBlueModel;
import com.callevan.apeescape.client.model.MonkeyGreenModel;
import com.callevan.apeescape.client.model.MonkeyHeadModel;
import com.callevan.apeescape.client.model.MonkeyModel;
import com.callevan.apeescape.client.model.MonkeyRedModel;
import com.callevan.apeescape.client.model.MonkeyWhiteModel;
import com.callevan.apeescape.client.model.NetModel;
import com.callevan.apeescape.client.model.PipotchiModel;
import com.callevan.apeescape.client.model.PipotronModel;
import com.callevan.apeescape.client.model.RocketModel;
import com.callevan.apeescape.client.model.VillagerMonkeyModel;
import com.callevan.apeescape.client.render.ApeCosmeticHelmetLayer;
import com.callevan.apeescape.client.render.BalloonRenderer;
import com.callevan.apeescape.client.render.BalloonRendererFallback;
import com.callevan.apeescape.client.render.BananarangRenderer;
import com.callevan.apeescape.client.render.BulletRenderer;
import com.callevan.apeescape.client.render.CasiRenderer;
import com.callevan.apeescape.client.render.CreeperMonkeyRenderer;
import com.callevan.apeescape.client.render.MonkeyHeadBlockEntityRenderer;
import com.callevan.apeescape.client.render.MonkeyRenderer;
import com.callevan.apeescape.client.render.NetRenderer;
import com.callevan.apeescape.client.render.PelletRenderer;
import com.callevan.apeescape.client.render.PigMonkeyRenderer;
import com.callevan.apeescape.client.render.PipotchiRenderer;
import com.callevan.apeescape.client.render.PipotchiRescueCarrierRenderer;
import com.callevan.apeescape.client.render.PipotronRenderer;
import com.callevan.apeescape.client.render.RicochetPelletRenderer;
import com.callevan.apeescape.client.render.RocketRenderer;
import com.callevan.apeescape.client.render.VillagerMonkeyRenderer;
import com.callevan.apeescape.client.render.WaterProjectileRenderer;
import com.callevan.apeescape.client.render.WeakTntRenderer;
import com.callevan.apeescape.client.render.item.MonkeyRadarProperty;
import com.callevan.apeescape.registry.ModBlockEntities;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public final class ApeEscapeClient {
    /**
     * Private so the class is only ever a holder for static event handlers.
     */
    private ApeEscapeClient() {
    }

    /**
     * Pairs each model's LAYER_LOCATION with its createBodyLayer factory. A renderer that bakes a
     * layer location with no entry here has no definition to bake, so any new model class needs a
     * line in this method.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MonkeyModel.LAYER_LOCATION, MonkeyModel::createBodyLayer);
        event.registerLayerDefinition(MonkeyBlueModel.LAYER_LOCATION, MonkeyBlueModel::createBodyLayer);
        event.registerLayerDefinition(MonkeyWhiteModel.LAYER_LOCATION, MonkeyWhiteModel::createBodyLayer);
        event.registerLayerDefinition(MonkeyRedModel.LAYER_LOCATION, MonkeyRedModel::createBodyLayer);
        event.registerLayerDefinition(MonkeyGreenModel.LAYER_LOCATION, MonkeyGreenModel::createBodyLayer);
        event.registerLayerDefinition(RocketModel.LAYER_LOCATION, RocketModel::createBodyLayer);
        event.registerLayerDefinition(BulletModel.LAYER_LOCATION, BulletModel::createBodyLayer);
        event.registerLayerDefinition(NetModel.LAYER_LOCATION, NetModel::createBodyLayer);
        event.registerLayerDefinition(BananarangModel.LAYER_LOCATION, BananarangModel::createBodyLayer);
        event.registerLayerDefinition(CasiModel.LAYER_LOCATION, CasiModel::createBodyLayer);
        event.registerLayerDefinition(PipotchiModel.LAYER_LOCATION, PipotchiModel::createBodyLayer);
        event.registerLayerDefinition(BalloonModel.LAYER_LOCATION, BalloonModel::createBodyLayer);
        event.registerLayerDefinition(CreeperMonkeyModel.LAYER_LOCATION, CreeperMonkeyModel::createBodyLayer);
        event.registerLayerDefinition(VillagerMonkeyModel.LAYER_LOCATION, VillagerMonkeyModel::createBodyLayer);
        event.registerLayerDefinition(MonkeyHeadModel.LAYER_LOCATION, MonkeyHeadModel::createBodyLayer);
        event.registerLayerDefinition(PipotronModel.LAYER_LOCATION, PipotronModel::createBodyLayer);
        event.registerLayerDefinition(DarkBeamModel.LAYER_LOCATION, DarkBeamModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The lambda catches Throwable, errors as well as exceptions, so that if building
        // BalloonRenderer fails for any reason this entity type still gets BalloonRendererFallback
        // and renderer registration carries on.
        event.registerEntityRenderer(ModEntities.BALLOON.get(), ctx -> {
            try {
                return new BalloonRenderer(ctx);
            } catch (Throwable t) {
                return new BalloonRendererFallback(ctx);
            }
        });
        // The barrel balloon uses the same renderer as the plain balloon and the same fallback, so
        // a failure in BalloonRenderer shows up on both types together.
        event.registerEntityRenderer(ModEntities.BALLOON_BARREL.get(), ctx -> {
            try {
                return new BalloonRenderer(ctx);
            } catch (Throwable t) {
                return new BalloonRendererFallback(ctx);
            }
        });
        // The attachment is drawn by the vanilla FallingBlockRenderer rather than by one of the
        // mod's own renderers.
        event.registerEntityRenderer(ModEntities.BALLOON_BARREL_ATTACHMENT.get(), FallingBlockRenderer::new);
        // Nine monkey entity types share MonkeyRenderer through the same constructor reference, so
        // anything that looks different between them has to be chosen inside MonkeyRenderer from
        // the entity it is given.
        event.registerEntityRenderer(ModEntities.MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.YELLOW_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.BLUE_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.WHITE_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.SKY_BLUE_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.RED_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.BLACK_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.GREEN_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.UNKNOWN_MONKEY.get(), MonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.CREEPER_MONKEY.get(), CreeperMonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.VILLAGER_MONKEY.get(), VillagerMonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.PIG_MONKEY.get(), PigMonkeyRenderer::new);
        event.registerEntityRenderer(ModEntities.BULLET.get(), BulletRenderer::new);
        event.registerEntityRenderer(ModEntities.ROCKET.get(), RocketRenderer::new);
        event.registerEntityRenderer(ModEntities.NET_PROJECTILE.get(), NetRenderer::new);
        event.registerEntityRenderer(ModEntities.PELLET.get(), PelletRenderer::new);
        event.registerEntityRenderer(ModEntities.RICOCHET_PELLET.get(), RicochetPelletRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_PROJECTILE.get(), WaterProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.BANANARANG.get(), BananarangRenderer::new);
        event.registerEntityRenderer(ModEntities.CASI.get(), CasiRenderer::new);
        event.registerEntityRenderer(ModEntities.PIPOTCHI.get(), PipotchiRenderer::new);
        event.registerEntityRenderer(ModEntities.PIPOTCHI_RESCUE_CARRIER.get(), PipotchiRescueCarrierRenderer::new);
        event.registerEntityRenderer(ModEntities.WEAK_TNT.get(), WeakTntRenderer::new);
        // The three Pipotron colours likewise share one renderer class, so the colour has to be
        // decided per entity inside PipotronRenderer.
        event.registerEntityRenderer(ModEntities.PIPOTRON_YELLOW.get(), PipotronRenderer::new);
        event.registerEntityRenderer(ModEntities.PIPOTRON_RED.get(), PipotronRenderer::new);
        event.registerEntityRenderer(ModEntities.PIPOTRON_BLUE.get(), PipotronRenderer::new);
        // The block-entity renderer for the monkey head goes through this same event, alongside
        // the entity renderers.
        event.registerBlockEntityRenderer(ModBlockEntities.MONKEY_HEAD.get(), MonkeyHeadBlockEntityRenderer::new);
    }

    /**
     * For each player model type the event reports, adds an ApeCosmeticHelmetLayer to both the
     * player renderer and the mannequin renderer for that type. One ItemModelResolver taken from
     * the event context is shared by every layer created in the loop.
     */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        EntityRendererProvider.Context context = event.getContext();
        ItemModelResolver itemModelResolver = context.getItemModelResolver();
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> playerRenderer = event.getPlayerRenderer(skin);
            // A model type may have no player renderer; only a non-null one gets the layer, and
            // the mannequin renderer for the same type is still checked below.
            if (playerRenderer != null) {
                playerRenderer.addLayer(new ApeCosmeticHelmetLayer<>(playerRenderer, itemModelResolver));
            }
            // The annotation silences the unchecked generic conversion when assigning the event's
            // mannequin renderer to AvatarRenderer<ClientMannequin>.
            @SuppressWarnings("unchecked")
            AvatarRenderer<ClientMannequin> mannequinRenderer = event.getMannequinRenderer(skin);
            if (mannequinRenderer != null) {
                mannequinRenderer.addLayer(new ApeCosmeticHelmetLayer<>(mannequinRenderer, itemModelResolver));
            }
        }
    }

    /**
     * Attaches NewItemDecorator to the mod items listed here and to vanilla enchanted books, and
     * EnchantmentBookDecorator to enchanted books as well. Both decorators are stateless-looking
     * singletons reused through INSTANCE.
     */
    @SubscribeEvent
    public static void registerItemDecorations(RegisterItemDecorationsEvent event) {
        event.register(ModItems.BANANA_HORNS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.PIPOTCHI_SPAWN_EGG.get(), NewItemDecorator.INSTANCE);

        event.register(ModItems.MINI_YELLOW_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_BLUE_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_WHITE_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_BLACK_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_GREEN_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_SKY_BLUE_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MINI_RED_SHORTS.get(), NewItemDecorator.INSTANCE);
        event.register(ModItems.MONKEY_HEAD.get(), NewItemDecorator.INSTANCE);

        // Enchanted books get two decorators, registered in this order; the event accepts more
        // than one decorator for the same item, so both are applied.
        event.register(Items.ENCHANTED_BOOK, EnchantmentBookDecorator.INSTANCE);
        event.register(Items.ENCHANTED_BOOK, NewItemDecorator.INSTANCE);
    }

    @SubscribeEvent
    public static void registerItemModelProperties(RegisterRangeSelectItemModelPropertyEvent event) {
        // Registers the codec for the range-select property under the id apeescape:monkey_radar;
        // an item model definition that names this id is decoded through
        // MonkeyRadarProperty.MAP_CODEC.
        event.register(Identifier.fromNamespaceAndPath("apeescape", "monkey_radar"), MonkeyRadarProperty.MAP_CODEC);
    }

    /**
     * Hands the client extension singletons for the electro magnet, mega punch and super hoop to
     * the event, one item each.
     */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(ElectroMagnetClientExtensions.INSTANCE, ModItems.ELECTRO_MAGNET.get());
        event.registerItem(MegaPunchClientExtensions.INSTANCE, ModItems.MEGA_PUNCH.get());
        event.registerItem(SuperHoopClientExtensions.INSTANCE, ModItems.SUPER_HOOP.get());
    }

    /**
     * Looks up the mod's own container and registers a config screen factory on it; if no
     * container with that id is found, ifPresent does nothing and no config screen is offered.
     * Each time the screen is requested, a new ConfigurationScreen is built over the current
     * parent screen, and its section factory makes every section page an
     * ApeEscapeConfigurationSectionScreen instead of the default.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        ModList.get().getModContainerById("apeescape").ifPresent(container ->
                container.registerExtensionPoint(
                        IConfigScreenFactory.class,
                        (mc, screen) -> new ConfigurationScreen(container, screen,
                                (parent, type, config, title) -> new ApeEscapeConfigurationSectionScreen(parent, type, config, title)
                        )
                )
        );
    }
}
