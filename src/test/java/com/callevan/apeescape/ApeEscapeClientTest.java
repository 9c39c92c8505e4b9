/*
 * Checks that starting the mod on the client registers everything the client dist needs, and that
 * every model layer bakes. One test reads the collections StandInClient holds after
 * TestWorld.host(). These cover entity and block-entity renderers, the helmet layer on avatar
 * renderers, HUD layer order, menu screens, key mappings, item decorators, client extensions and
 * the config screen. The other test bakes every layer definition and builds each mod model from
 * its baked root. It also fails if the mod registers a layer that has no model listed there.
 */
package com.callevan.apeescape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.client.ElectroMagnetClientExtensions;
import com.callevan.apeescape.client.EnchantmentBookDecorator;
import com.callevan.apeescape.client.MegaPunchClientExtensions;
import com.callevan.apeescape.client.ModKeyBindings;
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
import com.callevan.apeescape.client.render.MonkeyHeadBlockEntityRenderer;
import com.callevan.apeescape.client.render.MonkeyRenderer;
import com.callevan.apeescape.client.render.PipotchiRenderer;
import com.callevan.apeescape.client.render.item.MegaPunchItemRenderer;
import com.callevan.apeescape.client.render.item.MonkeyRadarItemRenderer;
import com.callevan.apeescape.client.render.item.MonkeyRadarProperty;
import com.callevan.apeescape.registry.ModBlockEntities;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModMenus;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client start registers what the client dist needs, and every model layer bakes. */
class ApeEscapeClientTest {

    /**
     * Builds an identifier in the apeescape namespace, used to compare HUD layer names.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("apeescape", path);
    }

    @Test
    void registersRenderersScreensLayersKeysAndFactories() throws Exception {
        // Called first so that the registries and StandInClient's collections read below are
        // filled.
        TestWorld.host();

        // a renderer for every entity type of ModEntities, and the monkey-head block-entity renderer
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Only apeescape types are checked and vanilla types are skipped; a failure names the
            // entity type's key.
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("apeescape"))
                assertNotNull(StandInClient.renderers().get(type), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        }
        // Beyond mere presence, these entities must get the mod's own renderer classes.
        assertInstanceOf(MonkeyRenderer.class, StandInClient.renderers().get(ModEntities.MONKEY.get()));
        assertInstanceOf(PipotchiRenderer.class, StandInClient.renderers().get(ModEntities.PIPOTCHI.get()));
        assertInstanceOf(MonkeyHeadBlockEntityRenderer.class, StandInClient.blockEntityRenderers().get(ModBlockEntities.MONKEY_HEAD.get()));

        // the cosmetic helmet layer on the player and mannequin renderers of both skins
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        // setAccessible lets reflection read the renderers' layer list regardless of the field's
        // access modifier.
        layers.setAccessible(true);
        List<LivingEntityRenderer<?, ?, ?>> avatars = new ArrayList<>(StandInClient.playerRenderers().values());
        avatars.addAll(StandInClient.mannequinRenderers().values());
        // Two player skins plus two mannequin skins make 4; any other number of renderers in the
        // two maps fails here.
        assertEquals(4, avatars.size());
        // anyMatch accepts the helmet layer at any position in each renderer's layer list.
        for (LivingEntityRenderer<?, ?, ?> renderer : avatars)
            assertTrue(((List<?>) layers.get(renderer)).stream().anyMatch(ApeCosmeticHelmetLayer.class::isInstance));

        // the 9 HUD layers, combo right above the selected item name and the completed toast right above the timer
        List<Identifier> names = StandInClient.guiLayers().stream().map(RegisterGuiLayersEvent.NamedLayer::name).toList();
        // The sublist from slingback_ammo to the end must equal these eight names in order. So
        // they are contiguous, they come last, and mission_completed sits directly after
        // timer_mission.
        assertEquals(List.of(id("slingback_ammo"), id("monkey_capture"), id("monkey_radar"), id("pipotchi_hold"), id("mission_tracker"),
                id("pipotchi_guide"), id("timer_mission"), id("mission_completed")), names.subList(names.indexOf(id("slingback_ammo")), names.size()));
        // The combo layer is placed apart from the others; indexOf + 1 checks that it comes
        // immediately after the vanilla selected item name layer.
        assertEquals(id("combo"), names.get(names.indexOf(VanillaGuiLayers.SELECTED_ITEM_NAME) + 1));
        // Eight layers in the tail plus combo make nine, so any further apeescape HUD layer breaks
        // this count.
        assertEquals(9, names.stream().filter(n -> n.getNamespace().equals("apeescape")).count());

        // both menu screens
        assertEquals(2, StandInClient.menuScreens().size());
        // Together with the size check of 2, these two mod menus are the only screens registered.
        assertTrue(StandInClient.menuScreens().containsKey(ModMenus.LAB_MENU.get()));
        assertTrue(StandInClient.menuScreens().containsKey(ModMenus.PIPOTCHI_MENU.get()));

        // the 4 key mappings with their default keys, in the mod's category
        assertEquals(List.of(ModKeyBindings.PIPOTCHI_MENU, ModKeyBindings.PIPOTCHI_BIOME_NAV, ModKeyBindings.PIPOTCHI_EXTRA_ABILITY,
                ModKeyBindings.MISSION_TRACKER), StandInClient.keyMappings());
        // Default keys are compared by position with the mappings above: P, N, the middle mouse
        // button (a MOUSE-type key, not a keysym), and Tab.
        assertEquals(List.of(new InputConstants.Key(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P), new InputConstants.Key(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N),
                new InputConstants.Key(InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE), new InputConstants.Key(InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_TAB)),
                StandInClient.keyMappings().stream().map(KeyMapping::getDefaultKey).toList());
        // Checks only that the mod's key category is among those registered.
        assertTrue(StandInClient.keyCategories().contains(ModKeyBindings.APE_ESCAPE));

        // item decorations, client extensions, the radar property
        assertEquals(List.of(EnchantmentBookDecorator.INSTANCE, NewItemDecorator.INSTANCE), StandInClient.itemDecorators().get(Items.ENCHANTED_BOOK));
        // A mod item such as the mini red shorts gets only the new-item decorator.
        assertEquals(List.of(NewItemDecorator.INSTANCE), StandInClient.itemDecorators().get(ModItems.MINI_RED_SHORTS.get()));
        assertEquals(ElectroMagnetClientExtensions.INSTANCE, StandInClient.clientExtensions().get(ModItems.ELECTRO_MAGNET.get()));
        assertEquals(MegaPunchClientExtensions.INSTANCE, StandInClient.clientExtensions().get(ModItems.MEGA_PUNCH.get()));
        assertEquals(SuperHoopClientExtensions.INSTANCE, StandInClient.clientExtensions().get(ModItems.SUPER_HOOP.get()));
        // The radar property is registered by its codec under apeescape:monkey_radar.
        assertEquals(MonkeyRadarProperty.MAP_CODEC, StandInClient.itemModelProperties().get(id("monkey_radar")));
        assertInstanceOf(MegaPunchItemRenderer.class, StandInClient.geoItemRenderers().get(ModItems.MEGA_PUNCH.get()));
        assertInstanceOf(MonkeyRadarItemRenderer.class, StandInClient.geoItemRenderers().get(ModItems.MONKEY_RADAR.get()));

        // the config screen factory makes NeoForge's configuration screen for the mod
        IConfigScreenFactory factory = TestWorld.host().container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory is given a null parent screen; the check is only that a NeoForge
        // ConfigurationScreen comes back.
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(TestWorld.host().container(), null));
    }

    @Test
    void everyLayerBakesAndEachModelFindsItsParts() {
        TestWorld.host();
        // This context's bakeLayer turns a registered layer location into a ModelPart.
        EntityRendererProvider.Context context = StandInClient.rendererContext();
        // The first pass bakes every registered layer, vanilla ones included, and a failing
        // definition is reported by its location.
        for (ModelLayerLocation location : StandInClient.layerDefinitions().keySet())
            assertNotNull(context.bakeLayer(location), location.toString());

        // A LinkedHashMap keeps insertion order. That order matters because the comparison below
        // is between ordered lists.
        Map<ModelLayerLocation, Function<ModelPart, Object>> models = new LinkedHashMap<>();
        models.put(MonkeyModel.LAYER_LOCATION, MonkeyModel::new);
        models.put(MonkeyBlueModel.LAYER_LOCATION, MonkeyBlueModel::new);
        models.put(MonkeyWhiteModel.LAYER_LOCATION, MonkeyWhiteModel::new);
        models.put(MonkeyRedModel.LAYER_LOCATION, MonkeyRedModel::new);
        models.put(MonkeyGreenModel.LAYER_LOCATION, MonkeyGreenModel::new);
        models.put(RocketModel.LAYER_LOCATION, RocketModel::new);
        models.put(BulletModel.LAYER_LOCATION, BulletModel::new);
        models.put(NetModel.LAYER_LOCATION, NetModel::new);
        models.put(BananarangModel.LAYER_LOCATION, BananarangModel::new);
        models.put(CasiModel.LAYER_LOCATION, CasiModel::new);
        models.put(PipotchiModel.LAYER_LOCATION, PipotchiModel::new);
        models.put(BalloonModel.LAYER_LOCATION, BalloonModel::new);
        models.put(CreeperMonkeyModel.LAYER_LOCATION, CreeperMonkeyModel::new);
        models.put(VillagerMonkeyModel.LAYER_LOCATION, VillagerMonkeyModel::new);
        models.put(MonkeyHeadModel.LAYER_LOCATION, MonkeyHeadModel::new);
        models.put(PipotronModel.LAYER_LOCATION, PipotronModel::new);
        models.put(DarkBeamModel.LAYER_LOCATION, DarkBeamModel::new);
        // every layer the mod registers has its model
        assertEquals(StandInClient.layerDefinitions().keySet().stream().filter(l -> l.model().getNamespace().equals("apeescape")).toList(),
                List.copyOf(models.keySet()));
        // The second pass hands each freshly baked root to its model constructor, so a constructor
        // that cannot find a part it looks up fails here, reported with the location.
        models.forEach((location, model) -> assertNotNull(model.apply(context.bakeLayer(location)), location.toString()));
    }
}
