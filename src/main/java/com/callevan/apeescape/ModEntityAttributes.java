/*
 * Registers the attribute map each of the mod's living entity types needs, and the natural spawn
 * placement rules for some of those types. NeoForge calls the two static handlers during loading.
 * The first pairs each type with an attribute supplier built from a static factory on an entity
 * class. The second gives a subset of the types a placement type, a heightmap and a spawn
 * predicate. Both read entity types through the holders in ModEntities, so those types must be
 * registered before these events fire.
 */
package com.callevan.apeescape;

import com.callevan.apeescape.entity.BalloonEntity;
import com.callevan.apeescape.entity.BalloonWithBarrelEntity;
import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.BlueMonkeyEntity;
import com.callevan.apeescape.entity.CasiEntity;
import com.callevan.apeescape.entity.CreeperMonkeyEntity;
import com.callevan.apeescape.entity.GreenMonkeyEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PigMonkeyEntity;
import com.callevan.apeescape.entity.PipotronEntity;
import com.callevan.apeescape.entity.PipotronRedEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.entity.SkyBlueMonkeyEntity;
import com.callevan.apeescape.entity.UnknownMonkeyEntity;
import com.callevan.apeescape.entity.VillagerMonkeyEntity;
import com.callevan.apeescape.entity.WhiteMonkeyEntity;
import com.callevan.apeescape.entity.YellowMonkeyEntity;
import com.callevan.apeescape.registry.ModEntities;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

@EventBusSubscriber(modid = "apeescape")
public class ModEntityAttributes {

    /**
     * Each put maps one entity type to a finished AttributeSupplier, and build() turns the
     * factory's builder into it. A living entity type needs such an entry before instances of it
     * can be created, so each new living type needs a line here.
     */
    @SubscribeEvent
    public static void registerEntityAttributes(final EntityAttributeCreationEvent event) {
        event.put(ModEntities.MONKEY.get(), MonkeyEntity.createAttributes().build());
        event.put(ModEntities.YELLOW_MONKEY.get(), YellowMonkeyEntity.createYellowAttributes().build());
        event.put(ModEntities.BLUE_MONKEY.get(), BlueMonkeyEntity.createBlueAttributes().build());
        event.put(ModEntities.WHITE_MONKEY.get(), WhiteMonkeyEntity.createWhiteAttributes().build());
        event.put(ModEntities.SKY_BLUE_MONKEY.get(), SkyBlueMonkeyEntity.createSkyBlueAttributes().build());
        event.put(ModEntities.RED_MONKEY.get(), RedMonkeyEntity.createRedAttributes().build());
        event.put(ModEntities.BLACK_MONKEY.get(), BlackMonkeyEntity.createBlackAttributes().build());
        event.put(ModEntities.GREEN_MONKEY.get(), GreenMonkeyEntity.createGreenAttributes().build());
        // The unknown monkey gets attributes but, like MONKEY, CASI and both balloon types, no
        // spawn placement in the handler below.
        event.put(ModEntities.UNKNOWN_MONKEY.get(), UnknownMonkeyEntity.createUnknownAttributes().build());
        event.put(ModEntities.CREEPER_MONKEY.get(), CreeperMonkeyEntity.createCreeperMonkeyAttributes().build());
        event.put(ModEntities.VILLAGER_MONKEY.get(), VillagerMonkeyEntity.createVillagerMonkeyAttributes().build());
        event.put(ModEntities.PIG_MONKEY.get(), PigMonkeyEntity.createPigMonkeyAttributes().build());
        event.put(ModEntities.CASI.get(), CasiEntity.createAttributes().build());
        event.put(ModEntities.BALLOON.get(), BalloonEntity.createAttributes().build());
        event.put(ModEntities.BALLOON_BARREL.get(), BalloonWithBarrelEntity.createAttributes().build());
        event.put(ModEntities.PIPOTRON_YELLOW.get(), PipotronEntity.createPipotronAttributes().build());
        event.put(ModEntities.PIPOTRON_RED.get(), PipotronRedEntity.createRedPipotronAttributes().build());
        // The blue Pipotron reuses PipotronEntity's factory, so it has the same attribute values
        // as the yellow one; only the red one has a factory of its own.
        event.put(ModEntities.PIPOTRON_BLUE.get(), PipotronEntity.createPipotronAttributes().build());
    }

    /**
     * Each register call sets a placement check, the heightmap whose top block fixes the spawn
     * height, and a predicate that decides the spawn. Its Operation sets how that predicate
     * combines with any predicate already registered for the type: OR passes if either one passes,
     * AND only if both pass.
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // ON_GROUND needs ground to stand on, and MOTION_BLOCKING_NO_LEAVES ignores leaves when
        // finding the top block, so spawn heights fall below tree canopies. Yellow, blue, red,
        // black and green share MonkeyEntity's predicate.
        event.register(
                ModEntities.YELLOW_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MonkeyEntity::checkMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.BLUE_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MonkeyEntity::checkMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.WHITE_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WhiteMonkeyEntity::checkWhiteMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        // The sky blue monkey alone uses NO_RESTRICTIONS and the MOTION_BLOCKING heightmap, which
        // counts leaves, so its spawn height can be on top of leaves.
        event.register(
                ModEntities.SKY_BLUE_MONKEY.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING,
                SkyBlueMonkeyEntity::checkSkyBlueMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.RED_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MonkeyEntity::checkMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.BLACK_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MonkeyEntity::checkMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.GREEN_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MonkeyEntity::checkMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        // Creeper, villager and pig monkeys each have their own predicate, with the same ground
        // placement as the plain colors.
        event.register(
                ModEntities.CREEPER_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CreeperMonkeyEntity::checkCreeperMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.VILLAGER_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                VillagerMonkeyEntity::checkVillagerMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        event.register(
                ModEntities.PIG_MONKEY.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PigMonkeyEntity::checkPigMonkeySpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR
        );
        // The three Pipotron types share one predicate and use AND, so a spawn needs this check
        // and any predicate already registered for the type.
        event.register(
                ModEntities.PIPOTRON_YELLOW.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PipotronEntity::checkPipotronSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.AND
        );
        event.register(
                ModEntities.PIPOTRON_RED.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PipotronEntity::checkPipotronSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.AND
        );
        event.register(
                ModEntities.PIPOTRON_BLUE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PipotronEntity::checkPipotronSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.AND
        );
    }
}
