/*
 * Declares every item of the apeescape namespace as a deferred entry and hands them to the mod
 * event bus. Each static field calls registerItem, which records an id and a factory and returns a
 * holder; the factory runs later, when the registry event fires, and receives item properties to
 * tune and pass to the item's constructor. Because all the fields are static initializers,
 * touching the class (as register does through ITEMS) queues every entry before the register is
 * attached to the bus. Other code reads an item through its holder's get(), which only resolves
 * once that registry event has run.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.item.BananarangItem;
import com.callevan.apeescape.item.CosmeticHeadItem;
import com.callevan.apeescape.item.ElectroMagnetItem;
import com.callevan.apeescape.item.GunItem;
import com.callevan.apeescape.item.MegaPunchItem;
import com.callevan.apeescape.item.MiniShortsItem;
import com.callevan.apeescape.item.MonkeyHeadItem;
import com.callevan.apeescape.item.MonkeyRadarItem;
import com.callevan.apeescape.item.PipoCircuit;
import com.callevan.apeescape.item.PipotchiSpawnEggItem;
import com.callevan.apeescape.item.RicochetItem;
import com.callevan.apeescape.item.RocketItem;
import com.callevan.apeescape.item.ShortsItem;
import com.callevan.apeescape.item.SkyFlyerItem;
import com.callevan.apeescape.item.SlingbackItem;
import com.callevan.apeescape.item.StunClubItem;
import com.callevan.apeescape.item.SuperHoopItem;
import com.callevan.apeescape.item.TimeNetItem;
import com.callevan.apeescape.item.VillagerMonkeySpawnEggItem;
import com.callevan.apeescape.item.WaterCannonItem;
import com.callevan.apeescape.item.WaterNetItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, so each holder is created once per class load and shared by every
 * caller.
 */
public class ModItems {

    /**
     * Every id below is registered under this namespace, so "monkey_spawn_egg" becomes
     * apeescape:monkey_spawn_egg; entries must all be added before register(bus) runs, since the
     * holders are queued and only filled when the bus fires the registry event.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("apeescape");

    /* ------------------------------------------------------------ */
    /*  Spawn eggs                                                    */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<SpawnEggItem> MONKEY_SPAWN_EGG =
            ITEMS.registerItem("monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.MONKEY.get())));

    /**
     * Each coloured egg follows the same pattern: the entity holder is read with get() inside the
     * lambda, so the entity type is looked up when the item factory runs, not when this field is
     * initialised, and p.spawnEgg ties that type to the properties handed to the SpawnEggItem.
     */
    public static final DeferredItem<SpawnEggItem> YELLOW_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("yellow_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.YELLOW_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> BLUE_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("blue_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.BLUE_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> WHITE_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("white_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.WHITE_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> SKY_BLUE_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("sky_blue_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.SKY_BLUE_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> RED_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("red_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.RED_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> BLACK_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("black_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.BLACK_MONKEY.get())));

    public static final DeferredItem<SpawnEggItem> GREEN_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("green_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.GREEN_MONKEY.get())));

    // Creeper monkey
    public static final DeferredItem<SpawnEggItem> CREEPER_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("creeper_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.CREEPER_MONKEY.get())));

    // Villager monkey
    public static final DeferredItem<VillagerMonkeySpawnEggItem> VILLAGER_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("villager_monkey_spawn_egg", VillagerMonkeySpawnEggItem::new);

    // Pig monkey
    public static final DeferredItem<SpawnEggItem> PIG_MONKEY_SPAWN_EGG =
            ITEMS.registerItem("pig_monkey_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.PIG_MONKEY.get())));

    /**
     * The three pipotron eggs reuse the plain SpawnEggItem path; only the entity holder from
     * ModEntities differs between them.
     */
    public static final DeferredItem<SpawnEggItem> PIPOTRON_YELLOW_SPAWN_EGG =
            ITEMS.registerItem("pipotron_yellow_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.PIPOTRON_YELLOW.get())));

    public static final DeferredItem<SpawnEggItem> PIPOTRON_RED_SPAWN_EGG =
            ITEMS.registerItem("pipotron_red_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.PIPOTRON_RED.get())));

    public static final DeferredItem<SpawnEggItem> PIPOTRON_BLUE_SPAWN_EGG =
            ITEMS.registerItem("pipotron_blue_spawn_egg",
                    p -> new SpawnEggItem(p.spawnEgg((EntityType) ModEntities.PIPOTRON_BLUE.get())));

    // Pipotchi egg
    public static final DeferredItem<PipotchiSpawnEggItem> PIPOTCHI_SPAWN_EGG =
            ITEMS.registerItem("pipotchi_egg",
                    p -> new PipotchiSpawnEggItem(p.spawnEgg((EntityType) ModEntities.PIPOTCHI.get())));

    /* ------------------------------------------------------------ */
    /*  Tools & consumables                                           */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<TimeNetItem> TIME_NET =
            ITEMS.registerItem("time_net", p -> new TimeNetItem(p.stacksTo(1)));

    /* ------------------------------------------------------------ */
    /*  Shorts                                                        */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<ShortsItem> YELLOW_SHORTS =
            ITEMS.registerItem("yellow_shorts", p -> new ShortsItem(p.stacksTo(64)));

    /**
     * The coloured shorts share one class and an explicit stack size of 64, so they differ only by
     * registry id.
     */
    public static final DeferredItem<ShortsItem> BLUE_SHORTS =
            ITEMS.registerItem("blue_shorts", p -> new ShortsItem(p.stacksTo(64)));

    public static final DeferredItem<ShortsItem> WHITE_SHORTS =
            ITEMS.registerItem("white_shorts", p -> new ShortsItem(p.stacksTo(64)));

    public static final DeferredItem<ShortsItem> BLACK_SHORTS =
            ITEMS.registerItem("black_shorts", p -> new ShortsItem(p.stacksTo(64)));

    public static final DeferredItem<ShortsItem> GREEN_SHORTS =
            ITEMS.registerItem("green_shorts", p -> new ShortsItem(p.stacksTo(64)));

    public static final DeferredItem<ShortsItem> SKY_BLUE_SHORTS =
            ITEMS.registerItem("sky_blue_shorts", p -> new ShortsItem(p.stacksTo(64)));

    public static final DeferredItem<ShortsItem> RED_SHORTS =
            ITEMS.registerItem("red_shorts", p -> new ShortsItem(p.stacksTo(64)));

    // Small versions of every shorts colour.
    public static final DeferredItem<MiniShortsItem> MINI_YELLOW_SHORTS =
            ITEMS.registerItem("mini_yellow_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    /**
     * Mini shorts mirror the full-size set colour for colour, each with its own id and the same
     * stack limit of 64.
     */
    public static final DeferredItem<MiniShortsItem> MINI_BLUE_SHORTS =
            ITEMS.registerItem("mini_blue_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    public static final DeferredItem<MiniShortsItem> MINI_WHITE_SHORTS =
            ITEMS.registerItem("mini_white_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    public static final DeferredItem<MiniShortsItem> MINI_BLACK_SHORTS =
            ITEMS.registerItem("mini_black_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    public static final DeferredItem<MiniShortsItem> MINI_GREEN_SHORTS =
            ITEMS.registerItem("mini_green_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    public static final DeferredItem<MiniShortsItem> MINI_SKY_BLUE_SHORTS =
            ITEMS.registerItem("mini_sky_blue_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    public static final DeferredItem<MiniShortsItem> MINI_RED_SHORTS =
            ITEMS.registerItem("mini_red_shorts", p -> new MiniShortsItem(p.stacksTo(64)));

    /**
     * The lambda passes the properties through untouched, which is equivalent to the constructor
     * references used for other items.
     */
    public static final DeferredItem<SkyFlyerItem> SKY_FLYER =
            ITEMS.registerItem("sky_flyer", p -> new SkyFlyerItem(p));

    /**
     * A constructor reference gets the same properties object a lambda would, with no stack size
     * or other setting applied here.
     */
    public static final DeferredItem<SuperHoopItem> SUPER_HOOP =
            ITEMS.registerItem("super_hoop", SuperHoopItem::new);

    /**
     * Both stun clubs are built from the same class with unmodified properties.
     */
    public static final DeferredItem<StunClubItem> STUN_CLUB =
            ITEMS.registerItem("stun_club", p -> new StunClubItem(p));

    /**
     * A second, separate registry entry; code that checks for a stun club by holder must test both
     * STUN_CLUB and STUN_CLUB_PINK, since they are distinct items even though their class is the
     * same.
     */
    public static final DeferredItem<StunClubItem> STUN_CLUB_PINK =
            ITEMS.registerItem("stun_club_pink", p -> new StunClubItem(p));

    /**
     * Uses the default properties, so its stack size is whatever the class itself or the game
     * defaults set.
     */
    public static final DeferredItem<MonkeyRadarItem> MONKEY_RADAR =
            ITEMS.registerItem("monkey_radar", MonkeyRadarItem::new);

    /**
     * Registered like the other simple items, by constructor reference with default properties.
     */
    public static final DeferredItem<PipoCircuit> PIPO_CIRCUIT =
            ITEMS.registerItem("pipo_circuit", PipoCircuit::new);

    /* ------------------------------------------------------------ */
    /*  Banana peels                                                  */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<BlockItem> BANANA_PEEL =
            ITEMS.registerItem("banana_peel",
                    p -> new BlockItem(ModBlocks.BANANA_PEEL.get(), p));

    /**
     * A bare Item with no custom class, so it has only default behaviour and no link to the banana
     * peel block.
     */
    public static final DeferredItem<Item> SMALL_BANANA_PEEL =
            ITEMS.registerItem("small_banana_peel", Item::new);

    /* ------------------------------------------------------------ */
    /*  Wearable cosmetics                                            */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<MonkeyHeadItem> MONKEY_HEAD =
            ITEMS.registerItem("monkey_head", MonkeyHeadItem::new);

    /**
     * All cosmetic head entries below share one class and are told apart only by their registry
     * ids.
     */
    public static final DeferredItem<CosmeticHeadItem> GOGGLES =
            ITEMS.registerItem("goggles", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> MINI_MONKEY_HEAD =
            ITEMS.registerItem("mini_monkey_head", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> BANANA_HEAD =
            ITEMS.registerItem("banana_head", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> BANANA_HORNS =
            ITEMS.registerItem("banana_horns", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> CASI_HEADPHONES =
            ITEMS.registerItem("casi_headphones", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> PIPO_HELMET =
            ITEMS.registerItem("pipo_helmet", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> SWIRLY_GLASSES =
            ITEMS.registerItem("swirly_glasses", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> COOL_SUNGLASSES =
            ITEMS.registerItem("cool_sunglasses", CosmeticHeadItem::new);

    public static final DeferredItem<CosmeticHeadItem> PIPOTRON_HELMET =
            ITEMS.registerItem("pipotron_helmet", CosmeticHeadItem::new);

    /* ------------------------------------------------------------ */
    /*  Pipotron heads                                                */
    /*                                                                */
    /*  Plain BlockItems that can also be worn in the head slot.      */
    /* ------------------------------------------------------------ */

    public static final DeferredItem<BlockItem> PIPOTRON_YELLOW_HEAD =
            ITEMS.registerItem("pipotron_yellow_head", p -> new BlockItem(
                    ModBlocks.PIPOTRON_YELLOW_HEAD.get(),
                    p.equippable(EquipmentSlot.HEAD)));

    /**
     * Same shape as the yellow head: the block holder is resolved inside the factory, and
     * equippable(HEAD) is applied to the properties before they reach the BlockItem, which is what
     * lets the item be worn.
     */
    public static final DeferredItem<BlockItem> PIPOTRON_RED_HEAD =
            ITEMS.registerItem("pipotron_red_head", p -> new BlockItem(
                    ModBlocks.PIPOTRON_RED_HEAD.get(),
                    p.equippable(EquipmentSlot.HEAD)));

    public static final DeferredItem<BlockItem> PIPOTRON_BLUE_HEAD =
            ITEMS.registerItem("pipotron_blue_head", p -> new BlockItem(
                    ModBlocks.PIPOTRON_BLUE_HEAD.get(),
                    p.equippable(EquipmentSlot.HEAD)));

    /**
     * Unlike the pipotron heads, the properties are passed unchanged, so this block item has no
     * equip slot.
     */
    public static final DeferredItem<BlockItem> LAB_BLOCK =
            ITEMS.registerItem("lab_block",
                    p -> new BlockItem(ModBlocks.LAB_BLOCK.get(), p));

    /**
     * Each weapon from here down is a custom item class given unmodified properties; any stack
     * size, durability or use behaviour comes from the class itself.
     */
    public static final DeferredItem<GunItem> GUN =
            ITEMS.registerItem("gun", p -> new GunItem(p));

    public static final DeferredItem<MegaPunchItem> MEGA_PUNCH =
            ITEMS.registerItem("mega_punch", p -> new MegaPunchItem(p));

    public static final DeferredItem<WaterNetItem> WATER_NET =
            ITEMS.registerItem("water_net", p -> new WaterNetItem(p));

    public static final DeferredItem<WaterCannonItem> WATER_CANNON =
            ITEMS.registerItem("water_cannon", p -> new WaterCannonItem(p));

    public static final DeferredItem<BananarangItem> BANANARANG =
            ITEMS.registerItem("bananarang", p -> new BananarangItem(p));

    /**
     * The field is named PELLET_ICON but the registry id is "pellet_ammo", so lookups by id or by
     * the item's name use "pellet_ammo"; stacksTo(1) caps each stack at one.
     */
    public static final DeferredItem<Item> PELLET_ICON =
            ITEMS.registerItem("pellet_ammo", p -> new Item(p.stacksTo(1)));

    /**
     * Registered with default properties, like the other ammo item below.
     */
    public static final DeferredItem<RocketItem> ROCKET_AMMO =
            ITEMS.registerItem("rocket_ammo", p -> new RocketItem(p));

    public static final DeferredItem<RicochetItem> RICOCHET_AMMO =
            ITEMS.registerItem("ricochet_ammo", p -> new RicochetItem(p));

    /**
     * Built from its own class with the properties passed straight through.
     */
    public static final DeferredItem<SlingbackItem> SLINGBACK =
            ITEMS.registerItem("slingback", p -> new SlingbackItem(p));

    public static final DeferredItem<ElectroMagnetItem> ELECTRO_MAGNET =
            ITEMS.registerItem("electro_magnet", p -> new ElectroMagnetItem(p));

    /**
     * Must be called with the mod event bus while the mod is being constructed; if it is never
     * called, none of these holders are ever bound and any get() on them fails.
     */
    public static void register(IEventBus bus) {
        // Referencing ITEMS here is what loads the class, so every static field above has already
        // queued its entry before the register is attached.
        ITEMS.register(bus);
    }
}
