/*
 * Bootstraps the mod under NeoForge. The loader calls the constructor with the mod event bus and
 * container, and the constructor does three things: it attaches the deferred registers to that
 * bus, puts the gameplay handlers on the global game bus, and registers the common config. One
 * custom creative tab lists the mod's items in fixed groups, and it adds a level-1 enchanted book
 * for each listed enchantment that the registry lookup resolves. Mission definitions are reloaded
 * from data on every server resource reload, and the monkey and Pipotron spawn eggs are also added
 * to the vanilla spawn-egg tab.
 */
package com.callevan.apeescape;

import com.callevan.apeescape.handler.CombatHandler;
import com.callevan.apeescape.handler.EntityEventHandler;
import com.callevan.apeescape.handler.PlayerEventHandler;
import com.callevan.apeescape.handler.SpawnHandler;
import com.callevan.apeescape.handler.TickHandler;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModBlockEntities;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModLootModifiers;
import com.callevan.apeescape.registry.ModMenus;
import com.callevan.apeescape.registry.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The annotation value has to match the mod id in the mod's metadata for the loader to construct
 * this class, so it reads MODID rather than a separate literal.
 */
@Mod(ApeEscape.MODID)
public class ApeEscape {
    public static final String MODID = "apeescape";
    /**
     * Holds the same string as MODID; every registration in this class uses MODID, so keep the two
     * equal if either changes.
     */
    public static final String MOD_ID = "apeescape";
    /**
     * Damage types are data-driven, so this key names the damage type apeescape:banana_slip and
     * only resolves when a matching damage type definition is present in loaded data.
     */
    public static final ResourceKey<DamageType> BANANA_SLIP = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath(MODID, "banana_slip")
    );
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries added to this register exist only after CREATIVE_MODE_TABS.register(modEventBus)
     * runs in the constructor, which attaches it to the registry event.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Registered as apeescape:main. The builder supplier runs when the registry event fires, and
     * the icon and displayItems lambdas run later still, when tab contents are built, so the
     * ModItems lookups inside them happen after items are registered. Items appear in the tab in
     * the order of the accept calls.
     */
    public static final Supplier<CreativeModeTab> APEESCAPE_TAB = CREATIVE_MODE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.apeescape.main"))
                    .icon(() -> new ItemStack(ModItems.MONKEY_HEAD.get()))
                    .displayItems((parameters, output) -> {
                        // Gadgets
                        output.accept(ModItems.TIME_NET.get());
                        output.accept(ModItems.STUN_CLUB.get());
                        output.accept(ModItems.STUN_CLUB_PINK.get());
                        output.accept(ModItems.MONKEY_RADAR.get());
                        output.accept(ModItems.SLINGBACK.get());
                        output.accept(ModItems.SKY_FLYER.get());
                        output.accept(ModItems.SUPER_HOOP.get());
                        output.accept(ModItems.WATER_NET.get());
                        output.accept(ModItems.WATER_CANNON.get());
                        output.accept(ModItems.ELECTRO_MAGNET.get());
                        output.accept(ModItems.BANANARANG.get());
                        output.accept(ModItems.MEGA_PUNCH.get());
                        // Shorts
                        output.accept(ModItems.YELLOW_SHORTS.get());
                        output.accept(ModItems.BLUE_SHORTS.get());
                        output.accept(ModItems.WHITE_SHORTS.get());
                        output.accept(ModItems.BLACK_SHORTS.get());
                        output.accept(ModItems.GREEN_SHORTS.get());
                        output.accept(ModItems.SKY_BLUE_SHORTS.get());
                        output.accept(ModItems.RED_SHORTS.get());
                        // Mini shorts
                        output.accept(ModItems.MINI_YELLOW_SHORTS.get());
                        output.accept(ModItems.MINI_BLUE_SHORTS.get());
                        output.accept(ModItems.MINI_WHITE_SHORTS.get());
                        output.accept(ModItems.MINI_BLACK_SHORTS.get());
                        output.accept(ModItems.MINI_GREEN_SHORTS.get());
                        output.accept(ModItems.MINI_SKY_BLUE_SHORTS.get());
                        output.accept(ModItems.MINI_RED_SHORTS.get());
                        // Materials
                        output.accept(ModItems.PIPO_CIRCUIT.get());
                        output.accept(ModItems.LAB_BLOCK);
                        output.accept(ModItems.BANANA_PEEL.get());
                        // Headwear
                        output.accept(ModItems.MONKEY_HEAD.get());
                        output.accept(ModItems.PIPOTRON_YELLOW_HEAD.get());
                        output.accept(ModItems.PIPOTRON_RED_HEAD.get());
                        output.accept(ModItems.PIPOTRON_BLUE_HEAD.get());
                        output.accept(ModItems.MINI_MONKEY_HEAD.get());
                        output.accept(ModItems.GOGGLES.get());
                        output.accept(ModItems.SWIRLY_GLASSES.get());
                        output.accept(ModItems.COOL_SUNGLASSES.get());
                        output.accept(ModItems.BANANA_HEAD.get());
                        output.accept(ModItems.BANANA_HORNS.get());
                        output.accept(ModItems.CASI_HEADPHONES.get());
                        output.accept(ModItems.PIPO_HELMET.get());
                        output.accept(ModItems.PIPOTRON_HELMET.get());
                        // Ammo
                        output.accept(ModItems.RICOCHET_AMMO.get());
                        output.accept(ModItems.ROCKET_AMMO.get());
                        // Enchanted books
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.ANIMAL_SNATCHER).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        // Each book entry repeats the same pattern. Enchantments live in a
                        // data-driven registry, so the key is resolved against the holders passed
                        // to the tab build. If either the registry lookup or the key is absent,
                        // that book is skipped without error instead of failing the whole tab.
                        // Each book carries its enchantment at level 1.
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.GUARDIANS_NIGHTMARE).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.STINKIER_ODOR).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.MUCH_STINKIER_ODOR).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.WALL_CRUSHER).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.PEEL_PLOW).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(reg ->
                                reg.get(ModEnchantments.NON_SLIP_SLIPPERS).ifPresent(e ->
                                        output.accept(EnchantmentHelper.createBook(new EnchantmentInstance(e, 1)))));
                        // Spawn eggs
                        output.accept(ModItems.PIPOTCHI_SPAWN_EGG.get());
                        // All monkey and Pipotron eggs listed here are also added to the vanilla
                        // spawn-egg tab by addCreative; the Pipotchi egg above is listed only in
                        // this tab.
                        output.accept(ModItems.YELLOW_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.BLUE_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.WHITE_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.SKY_BLUE_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.RED_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.BLACK_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.GREEN_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.CREEPER_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.PIG_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.VILLAGER_MONKEY_SPAWN_EGG.get());
                        output.accept(ModItems.PIPOTRON_YELLOW_SPAWN_EGG.get());
                        output.accept(ModItems.PIPOTRON_RED_SPAWN_EGG.get());
                        output.accept(ModItems.PIPOTRON_BLUE_SPAWN_EGG.get());
                    })
                    .build());

    /**
     * Deferred registers must be attached to the mod bus during construction, before the registry
     * events fire. Attaching one later means its entries are never created, and later get() calls
     * on them fail.
     */
    public ApeEscape(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        // The tab's contents are built lazily, so attaching this register before the item register
        // causes no lookup of unregistered items.
        CREATIVE_MODE_TABS.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModItems.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        ModMenus.register(modEventBus);
        ModSounds.register(modEventBus);
        // BuildCreativeModeTabContentsEvent is posted on the mod bus, which is why this listener
        // goes there and not on the game bus.
        modEventBus.addListener(this::addCreative);

        // event handlers on the game bus
        NeoForge.EVENT_BUS.addListener(this::onAddServerReloadListeners);
        // Registering an instance subscribes its annotated non-static event methods; each handler
        // object is created once here and lives as long as the bus holds it.
        NeoForge.EVENT_BUS.register(new SpawnHandler());
        NeoForge.EVENT_BUS.register(new EntityEventHandler());
        NeoForge.EVENT_BUS.register(new PlayerEventHandler());
        NeoForge.EVENT_BUS.register(new CombatHandler());
        NeoForge.EVENT_BUS.register(new TickHandler());

        // COMMON configs are loaded on both client and server, so values from Config.SPEC are
        // available to code on either side.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
    }

    /**
     * Registers a listener named apeescape:missions that fires on each server data reload. The
     * cast picks ResourceManagerReloadListener as the lambda's functional interface, so the lambda
     * becomes its single reload method, receives the resource manager, and hands it to
     * MissionManager.loadDefinitions.
     */
    private void onAddServerReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(
                Identifier.fromNamespaceAndPath(MODID, "missions"),
                (ResourceManagerReloadListener) pManager ->
                        MissionManager.loadDefinitions(pManager)
        );
    }

    /**
     * Called once for every creative tab being built. ResourceKey instances are interned, so
     * comparing with == against CreativeModeTabs.SPAWN_EGGS reliably picks out the vanilla
     * spawn-egg tab, and the eggs are added only there.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            // The first five eggs are passed as registered holders and the rest as resolved items;
            // the event accepts both forms, and each egg is added in the order written.
            event.accept(ModItems.YELLOW_MONKEY_SPAWN_EGG);
            event.accept(ModItems.BLUE_MONKEY_SPAWN_EGG);
            event.accept(ModItems.WHITE_MONKEY_SPAWN_EGG);
            event.accept(ModItems.SKY_BLUE_MONKEY_SPAWN_EGG);
            event.accept(ModItems.RED_MONKEY_SPAWN_EGG);
            event.accept(ModItems.BLACK_MONKEY_SPAWN_EGG.get());
            event.accept(ModItems.GREEN_MONKEY_SPAWN_EGG.get());
            event.accept(ModItems.CREEPER_MONKEY_SPAWN_EGG.get());
            event.accept(ModItems.VILLAGER_MONKEY_SPAWN_EGG.get());
            event.accept(ModItems.PIG_MONKEY_SPAWN_EGG.get());
            event.accept(ModItems.PIPOTRON_YELLOW_SPAWN_EGG.get());
            event.accept(ModItems.PIPOTRON_RED_SPAWN_EGG.get());
            event.accept(ModItems.PIPOTRON_BLUE_SPAWN_EGG.get());
        }
    }
}
