/*
 * Registers every custom entity type in the "apeescape" namespace through one deferred register
 * and provides a test that tells whether a type is one of the monkey-like mobs. Simple entries use
 * registerEntityType, which takes the builder's default size, tracking range and update interval.
 * Entries that need their own hitbox or network settings build an EntityType explicitly and pass a
 * ResourceKey carrying the same id. register must be called with the mod event bus before any
 * holder is read, and isMonkeyType reads every holder it checks, so it only works after entity
 * types are registered.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.entity.BalloonBarrelEntity;
import com.callevan.apeescape.entity.BalloonEntity;
import com.callevan.apeescape.entity.BalloonWithBarrelEntity;
import com.callevan.apeescape.entity.BananarangEntity;
import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.BlueMonkeyEntity;
import com.callevan.apeescape.entity.BulletEntity;
import com.callevan.apeescape.entity.CasiEntity;
import com.callevan.apeescape.entity.CreeperMonkeyEntity;
import com.callevan.apeescape.entity.GreenMonkeyEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.NetProjectile;
import com.callevan.apeescape.entity.PelletEntity;
import com.callevan.apeescape.entity.PigMonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.entity.PipotchiRescueCarrierEntity;
import com.callevan.apeescape.entity.PipotronBlueEntity;
import com.callevan.apeescape.entity.PipotronRedEntity;
import com.callevan.apeescape.entity.PipotronYellowEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.entity.RicochetPelletEntity;
import com.callevan.apeescape.entity.RocketEntity;
import com.callevan.apeescape.entity.SkyBlueMonkeyEntity;
import com.callevan.apeescape.entity.UnknownMonkeyEntity;
import com.callevan.apeescape.entity.VillagerMonkeyEntity;
import com.callevan.apeescape.entity.WaterProjectile;
import com.callevan.apeescape.entity.WeakTntEntity;
import com.callevan.apeescape.entity.WhiteMonkeyEntity;
import com.callevan.apeescape.entity.YellowMonkeyEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * One register serves all the types below, so a single register call binds every holder in
     * this class.
     */
    public static final DeferredRegister.Entities ENTITY_TYPES =
            DeferredRegister.createEntities("apeescape");

    // Hostile Entities
    public static final DeferredHolder<EntityType<?>, EntityType<MonkeyEntity>> MONKEY =
            ENTITY_TYPES.registerEntityType("monkey", MonkeyEntity::new, MobCategory.MONSTER);

    /**
     * The MONSTER category puts these mobs in the hostile group for natural spawning and its mob
     * cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YellowMonkeyEntity>> YELLOW_MONKEY =
            ENTITY_TYPES.registerEntityType("yellow_monkey", YellowMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<BlueMonkeyEntity>> BLUE_MONKEY =
            ENTITY_TYPES.registerEntityType("blue_monkey", BlueMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<WhiteMonkeyEntity>> WHITE_MONKEY =
            ENTITY_TYPES.registerEntityType("white_monkey", WhiteMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<SkyBlueMonkeyEntity>> SKY_BLUE_MONKEY =
            ENTITY_TYPES.registerEntityType("sky_blue_monkey", SkyBlueMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<RedMonkeyEntity>> RED_MONKEY =
            ENTITY_TYPES.registerEntityType("red_monkey", RedMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<BlackMonkeyEntity>> BLACK_MONKEY =
            ENTITY_TYPES.registerEntityType("black_monkey", BlackMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<GreenMonkeyEntity>> GREEN_MONKEY =
            ENTITY_TYPES.registerEntityType("green_monkey", GreenMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<UnknownMonkeyEntity>> UNKNOWN_MONKEY =
            ENTITY_TYPES.registerEntityType("unknown_monkey", UnknownMonkeyEntity::new, MobCategory.MONSTER);

    /**
     * Every mob entry down to PIG_MONKEY, plus the three pipotrons, is also listed in
     * isMonkeyType; a new monkey type needs an entry there too.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreeperMonkeyEntity>> CREEPER_MONKEY =
            ENTITY_TYPES.registerEntityType("creeper_monkey", CreeperMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<VillagerMonkeyEntity>> VILLAGER_MONKEY =
            ENTITY_TYPES.registerEntityType("villager_monkey", VillagerMonkeyEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<PigMonkeyEntity>> PIG_MONKEY =
            ENTITY_TYPES.registerEntityType("pig_monkey", PigMonkeyEntity::new, MobCategory.MONSTER);
    // Projectiles
    public static final DeferredHolder<EntityType<?>, EntityType<BulletEntity>> BULLET =
            ENTITY_TYPES.registerEntityType("bullet", BulletEntity::new, MobCategory.MISC);

    /**
     * Projectiles use MISC, which keeps them outside the spawning categories and their caps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RocketEntity>> ROCKET =
            ENTITY_TYPES.registerEntityType("rocket", RocketEntity::new, MobCategory.MISC);

    /**
     * The explicit builder is used to give the net a 0.5 by 0.5 hitbox. The key passed to build
     * repeats the registration id because the type takes its description id and loot table id from
     * that key, so the two strings must stay the same.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NetProjectile>> NET_PROJECTILE =
            ENTITY_TYPES.register("net_projectile", () -> EntityType.Builder.<NetProjectile>of(NetProjectile::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "net_projectile"))));

    public static final DeferredHolder<EntityType<?>, EntityType<PelletEntity>> PELLET =
            ENTITY_TYPES.registerEntityType("pellet", PelletEntity::new, MobCategory.MISC);

    public static final DeferredHolder<EntityType<?>, EntityType<RicochetPelletEntity>> RICOCHET_PELLET =
            ENTITY_TYPES.registerEntityType("ricochet_pellet", RicochetPelletEntity::new, MobCategory.MISC);

    public static final DeferredHolder<EntityType<?>, EntityType<WaterProjectile>> WATER_PROJECTILE =
            ENTITY_TYPES.registerEntityType("water_projectile", WaterProjectile::new, MobCategory.MISC);

    public static final DeferredHolder<EntityType<?>, EntityType<BananarangEntity>> BANANARANG =
            ENTITY_TYPES.registerEntityType("bananarang", BananarangEntity::new, MobCategory.MISC);

    public static final DeferredHolder<EntityType<?>, EntityType<CasiEntity>> CASI =
            ENTITY_TYPES.registerEntityType("casi", CasiEntity::new, MobCategory.MISC);

    /**
     * Tracking range is counted in chunks, and updateInterval 1 sends position updates every tick
     * so clients follow this small 0.36 by 0.52 entity smoothly. In practice the tracking range is
     * also capped by the server's view distance.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PipotchiEntity>> PIPOTCHI =
            ENTITY_TYPES.register("pipotchi", () -> EntityType.Builder.of(PipotchiEntity::new, MobCategory.MISC)
                    .sized(0.36f, 0.52f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "pipotchi"))));

    /**
     * The 0.1 by 0.1 box keeps the carrier almost without a hitbox, while updateInterval 1 keeps
     * its position in step on clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PipotchiRescueCarrierEntity>> PIPOTCHI_RESCUE_CARRIER =
            ENTITY_TYPES.register("pipotchi_rescue_carrier", () -> EntityType.Builder.of(PipotchiRescueCarrierEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "pipotchi_rescue_carrier"))));

    /**
     * An interval of 10 sends position updates only every tenth tick, which is less network
     * traffic for a box that mostly sits still until it explodes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WeakTntEntity>> WEAK_TNT =
            ENTITY_TYPES.register("weak_tnt", () -> EntityType.Builder.of(WeakTntEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .clientTrackingRange(64)
                    .updateInterval(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "weak_tnt"))));

    /**
     * CREATURE places the balloon in the passive spawning category rather than MISC, and its 3.6
     * by 4.8 box is far larger than the default mob size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BalloonEntity>> BALLOON =
            ENTITY_TYPES.register("balloon", () -> EntityType.Builder.of(BalloonEntity::new, MobCategory.CREATURE)
                    .sized(3.6F, 4.8F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "balloon"))));

    /**
     * Uses the same size and network settings as BALLOON, so the two entities can take each
     * other's place without changing the hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BalloonWithBarrelEntity>> BALLOON_BARREL =
            ENTITY_TYPES.register("balloon_barrel", () -> EntityType.Builder.of(BalloonWithBarrelEntity::new, MobCategory.CREATURE)
                    .sized(3.6F, 4.8F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "balloon_barrel"))));

    /**
     * The pipotrons use default builder settings, like the monkeys, and are counted by
     * isMonkeyType.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PipotronYellowEntity>> PIPOTRON_YELLOW =
            ENTITY_TYPES.registerEntityType("pipotron_yellow", PipotronYellowEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<PipotronRedEntity>> PIPOTRON_RED =
            ENTITY_TYPES.registerEntityType("pipotron_red", PipotronRedEntity::new, MobCategory.MONSTER);

    public static final DeferredHolder<EntityType<?>, EntityType<PipotronBlueEntity>> PIPOTRON_BLUE =
            ENTITY_TYPES.registerEntityType("pipotron_blue", PipotronBlueEntity::new, MobCategory.MONSTER);

    /**
     * Tracking range 8 chunks is much shorter than the balloons' 64, so clients drop this
     * attachment sooner than the balloon itself once players move away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BalloonBarrelEntity>> BALLOON_BARREL_ATTACHMENT =
            ENTITY_TYPES.register("balloon_barrel_attachment", () -> EntityType.Builder.of(BalloonBarrelEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(8)
                    .updateInterval(3)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("apeescape", "balloon_barrel_attachment"))));

    /**
     * Registration happens only through this call, and every get() below depends on it having run
     * first.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    /**
     * Compares the given type by reference against the twelve monkey types and three pipotron
     * types, in order, and stops at the first match. For example, PIPOTRON_RED.get() returns true,
     * while BALLOON.get() or null matches nothing and returns false.
     */
    public static boolean isMonkeyType(EntityType<?> type) {
        return type == MONKEY.get() ||
                type == YELLOW_MONKEY.get() ||
                type == BLUE_MONKEY.get() ||
                type == WHITE_MONKEY.get() ||
                type == SKY_BLUE_MONKEY.get() ||
                type == RED_MONKEY.get() ||
                type == BLACK_MONKEY.get() ||
                type == GREEN_MONKEY.get() ||
                type == UNKNOWN_MONKEY.get() ||
                type == CREEPER_MONKEY.get() ||
                type == VILLAGER_MONKEY.get() ||
                type == PIG_MONKEY.get() ||
                type == PIPOTRON_YELLOW.get() ||
                type == PIPOTRON_RED.get() ||
                type == PIPOTRON_BLUE.get();
    }
}
