/*
 * Filters natural spawn placement of the three pipotron types and, on each server level tick,
 * drives several spawn and targeting effects. The placement check lets a pipotron spawn only when
 * the nearest player within 128 blocks is a server player at protagonist level 15 or higher and no
 * jack-o-lantern lies in a 129×129×41 block region. The tick handler runs in a fixed order: sonar
 * ticks, then sky-blue-shorts monster targeting, then night monkey spawns, then balloon spawns
 * behind an early-return gate. Night monkey cooldowns and the sky-blue movement time are kept in
 * each player's persistent data.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.ApeEscape;
import com.callevan.apeescape.entity.BalloonEntity;
import com.callevan.apeescape.entity.BalloonWithBarrelEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.util.PipotchiAbilities;
import com.callevan.apeescape.util.PipotchiHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Handles spawn-related logic:
 * 1. Pipotron natural spawns need a nearby player of protagonist level 15+ and no jack-o-lantern within range.
 * 2. Sky blue shorts: nearby untargeted monsters target a player with the buff who moved recently.
 * 3. Night monkey spawning near players in the Overworld.
 * 4. Periodic balloon spawning in the sky near players.
 */
public class SpawnHandler {

    /** How many blocks (XZ plane) to scan for jack-o-lanterns. */
    private static final int PIPOTRON_JACK_O_LANTERN_RADIUS = 64;
    /** How many blocks up/down to scan around the spawn point. */
    private static final int PIPOTRON_JACK_O_LANTERN_Y_RANGE = 20;
    /**
     * While false, only the pattern-matched branch below can pass, so a plain nearby player is not
     * enough and a level check is always needed.
     */
    private static final boolean PIPOTRON_ANY_PLAYER_QUALIFIES = false;

    @SubscribeEvent
    public void onCheckSpawn(MobSpawnEvent.SpawnPlacementCheck event) {
        EntityType<?> type = event.getEntityType();
        boolean isPipotron = type == ModEntities.PIPOTRON_YELLOW.get()
            || type == ModEntities.PIPOTRON_RED.get()
            || type == ModEntities.PIPOTRON_BLUE.get();

        if (!isPipotron) {
            return;
        }

        // Any other spawn reason returns with the result unchanged, so those pipotron spawns skip
        // both checks.
        if (event.getSpawnType() != net.minecraft.world.entity.EntitySpawnReason.NATURAL) {
            return;
        }

        BlockPos pos = event.getPos();
        // Only the single nearest player is judged, so a low-level player standing closer can
        // block a spawn even if a qualifying player is also within 128 blocks.
        Player nearest = event.getLevel().getNearestPlayer(
            pos.getX() + 0.5,
            pos.getY(),
            pos.getZ() + 0.5,
            128.0,
            null
        );

        // && binds tighter than ||, so the second line is the pattern match and level test
        // together; sp exists only inside that operand.
        boolean hasQualifyingPlayer =
            (PIPOTRON_ANY_PLAYER_QUALIFIES && nearest != null)
                || nearest instanceof ServerPlayer sp && ProtagonistLevel.getLevel(sp) >= 15;

        if (!hasQualifyingPlayer) {
            // FAIL vetoes this placement outright; the lantern scan is skipped because the answer
            // is already known.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }

        // Placement checks, so the scan probes up to 129 × 129 × 41 = 682,281 blocks; it stops at
        // the first lantern found.
        if (hasNearbyJackOLantern(event.getLevel(), pos, PIPOTRON_JACK_O_LANTERN_RADIUS, PIPOTRON_JACK_O_LANTERN_Y_RANGE)) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        // Guards the rest of the handler, which relies on server-only data such as player
        // persistent data and entity spawning.
        if (event.getLevel().isClientSide()) return;
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            long gameTime = event.getLevel().getGameTime();

            PipotchiAbilities.tickSonarAnimations(serverLevel);
            PipotchiAbilities.tickSonarGlowClear(serverLevel);

            // Sky blue shorts: while the buff is active and the player moved within the last 10 ticks,
            // untargeted monsters within 48 blocks are made to target the player.
            try {
                for (ServerPlayer serverPlayer : serverLevel.players()) {
                    if (serverPlayer.getAbilities().invulnerable) continue;
                    if (!PipotchiHelper.hasSkyBlueShortsBuff(serverPlayer)) continue;
                    long now = gameTime;
                    // A missing key reads as 0, which the next line treats as movement, so a
                    // player with no recorded move still draws monsters.
                    long lastMoved = serverPlayer.getPersistentData().getLong("apeescape_sky_blue_last_moved_gt").orElse(0L);
                    // With gameTime 1000, a last move at 992 gives 8 and counts as recent, while
                    // one at 989 gives 11 and does not.
                    boolean movedRecently = lastMoved == 0L || now - lastMoved <= 10L;
                    if (!movedRecently) continue;

                    // inflate grows every side by 48, giving a box about 97 blocks across around
                    // the player.
                    AABB box = serverPlayer.getBoundingBox().inflate(48.0);
                    for (net.minecraft.world.entity.Mob mob : serverLevel.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box)) {
                        // Monkeys are left alone even when they are monsters, and any mob that
                        // already has a target keeps it.
                        if (mob instanceof MonkeyEntity) continue;
                        if (mob.getTarget() != null) continue;
                        if (mob.getType().getCategory() != net.minecraft.world.entity.MobCategory.MONSTER) continue;

                        mob.setTarget(serverPlayer);
                    }
                }
            } catch (RuntimeException e) {
                // Errors are logged at debug level and swallowed, so night monkey and balloon
                // spawning still run this tick.
                ApeEscape.LOGGER.debug("Sky blue force-acquire tick failed", e);
            }

            // Night Monkey spawning: active during night phase (dayTime 13000-23000), each player on a 240-480 tick cooldown.
            long dayTime = serverLevel.getDayTime() % 24000L;
            // Taking dayTime modulo 24000 makes this work on any day; a dayTime of 37000 becomes
            // 13000 and counts as night.
            boolean isNight = dayTime >= 13000L && dayTime < 23000L;
            if (serverLevel.dimension() == Level.OVERWORLD && isNight) {
                trySpawnNightMonkeys(serverLevel, gameTime);
            }

            // For balloons: only run every 60 or 100 ticks to reduce per-tick overhead.
            if (gameTime % 60 != 0 && gameTime % 100 != 0) return;

            // Balloon spawning — every 200 ticks at 10% chance.
            if (serverLevel.dimension() == Level.OVERWORLD && gameTime >= 200 && gameTime % 200 == 0) {
                // Each call here passes the 60/100 gate because 200 is a multiple of 100, so a
                // balloon attempt happens on 10% of every 200th tick.
                if (serverLevel.random.nextDouble() >= 0.1) return;
                trySpawnBalloon(serverLevel);
            }
        }
    }

    private void trySpawnBalloon(ServerLevel serverLevel) {
        if (serverLevel.players().isEmpty()) return;

        // Any player in the level can be picked, including spectators and players in creative.
        Player player = serverLevel.players().get(serverLevel.random.nextInt(serverLevel.players().size()));
        BlockPos playerPos = player.blockPosition();

        // nextInt(128) - 64 yields offsets from -64 to 63, so the column sits inside a 128-block
        // square around the player.
        int dx = serverLevel.random.nextInt(128) - 64 + playerPos.getX();
        int dz = serverLevel.random.nextInt(128) - 64 + playerPos.getZ();

        BlockPos atSurface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(dx, 0, dz));
        // The balloon starts 30 blocks above the highest motion-blocking block of the column, with
        // leaves ignored.
        int spawnY = atSurface.getY() + 30;
        BlockPos spawnPos = new BlockPos(dx, spawnY, dz);

        // If the chunk is unloaded or the block is not air, this attempt simply yields no balloon.
        if (serverLevel.isLoaded(spawnPos) && serverLevel.getBlockState(spawnPos).isAir()) {
            // Skip if a balloon already exists in the 32-block box around the spawn point to prevent over-crowding.
            java.util.List<BalloonEntity> nearby = serverLevel.getEntitiesOfClass(
                    BalloonEntity.class, net.minecraft.world.phys.AABB.ofSize(
                            net.minecraft.world.phys.Vec3.atCenterOf(spawnPos), 32, 32, 32));
            // AABB.ofSize(…, 32, 32, 32) spans 16 blocks each way from the block centre.
            if (!nearby.isEmpty()) return;

            // Roll balloon type: 49.75% monkey balloon, 49.75% barrel balloon, 0.5% empty balloon.
            BalloonEntity balloon;
            // r lies in [0, 1): below 0.4975 gives a monkey balloon, up to 0.995 a barrel balloon,
            // and the top 0.5% an empty balloon.
            double r = serverLevel.random.nextDouble();
            if (r < 0.4975) {
                balloon = new BalloonEntity(ModEntities.BALLOON.get(), serverLevel);
                balloon.getPersistentData().putBoolean("ApeEscapeSpawnWithMonkey", true);
            } else if (r < 0.995) {
                balloon = new BalloonWithBarrelEntity(ModEntities.BALLOON_BARREL.get(), serverLevel);
            } else {
                balloon = new BalloonEntity(ModEntities.BALLOON.get(), serverLevel);
                balloon.getPersistentData().putBoolean("ApeEscapeSpawnWithMonkey", false);
            }
            // Persistent flags are written before addFreshEntity, so they are present when the
            // balloon enters the level.
            balloon.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            serverLevel.addFreshEntity(balloon);
        }
    }

    // --- Night Monkey spawning ---

    private static void trySpawnNightMonkeys(ServerLevel serverLevel, long gameTime) {
        // All three limits are local, so changing them affects only this spawning path.
        int MONKEY_THRESHOLD = 8;
        double SPAWN_RADIUS = 48.0;
        double MIN_SPAWN_DIST = 16.0;

        for (ServerPlayer player : serverLevel.players()) {
            if (player.isSpectator()) continue;

            // Per-player cooldown: next attempt in 240-480 ticks.
            long nextSpawnTick = player.getPersistentData().getLong("apeescape.nightMonkeyNextTick").orElse(0L);
            // Spectators were skipped above and never get a cooldown written.
            if (gameTime < nextSpawnTick) continue;
            // The cooldown is stored before the search, so a failed position search or a full
            // density cap still uses up this attempt; at gameTime 5000 the next try is between
            // 5240 and 5480.
            player.getPersistentData().putLong("apeescape.nightMonkeyNextTick", gameTime + 240 + serverLevel.random.nextInt(241));

            // Find a valid spawn position near the player.
            BlockPos spawnPos = findNightMonkeySpawnPos(serverLevel, player, SPAWN_RADIUS, MIN_SPAWN_DIST);
            // Null means all ten tries in findNightMonkeySpawnPos failed.
            if (spawnPos == null) continue;

            // Check monkey density cap.
            net.minecraft.world.phys.AABB searchBox = new net.minecraft.world.phys.AABB(spawnPos).inflate(SPAWN_RADIUS);
            // The box is centred on the chosen spawn point, not the player, and spans about 97
            // blocks.
            int nearbyMonkeys = serverLevel.getEntitiesOfClass(MonkeyEntity.class, searchBox, e -> true).size();
            if (nearbyMonkeys >= MONKEY_THRESHOLD) continue;

            // Spawn a monkey from the biome's monster spawn list, using supplemental-spawn rules.
            spawnNightMonkey(serverLevel, spawnPos, player);
        }
    }

    private static BlockPos findNightMonkeySpawnPos(ServerLevel level, Player player, double maxRadius, double minDist) {
        // Each try picks a random angle and a distance between minDist and maxRadius, a 16–48
        // block ring with the values passed.
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = minDist + level.random.nextDouble() * (maxRadius - minDist);
            // The int cast truncates toward zero, so on negative coordinates the point shifts
            // toward zero by up to one block.
            int x = (int) (player.getX() + Math.cos(angle) * dist);
            int z = (int) (player.getZ() + Math.sin(angle) * dist);

            BlockPos surface = level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));

            // Needs a sturdy top face to stand on, two air blocks for the body, and no
            // jack-o-lantern within a 41×41×21 region.
            if (level.getBlockState(surface.below()).isFaceSturdy(level, surface.below(), net.minecraft.core.Direction.UP)
                    && level.getBlockState(surface).isAir()
                    && level.getBlockState(surface.above()).isAir()
                    && !hasNearbyJackOLantern(level, surface, 20, 10)) {
                return surface;
            }
        }
        return null;
    }

    private static void spawnNightMonkey(ServerLevel level, BlockPos pos, ServerPlayer player) {
        net.minecraft.world.level.biome.MobSpawnSettings mobSettings =
                level.getBiome(pos).value().getMobSettings();
        net.minecraft.util.random.WeightedList<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> allSpawners =
                mobSettings.getMobs(net.minecraft.world.entity.MobCategory.MONSTER);

        // Each kept entry carries its original weight, so the relative odds between monkey types
        // match the biome's list.
        java.util.List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> monkeyEntries =
                allSpawners.unwrap().stream()
                        .filter(w -> ModEntities.isMonkeyType(w.value().type())
                                && canSupplementalSpawnMonkeyType(w.value().type(), player))
                        .collect(java.util.stream.Collectors.toList());
        // A biome with no eligible monkey entries spawns nothing, and the player's cooldown is
        // already spent.
        if (monkeyEntries.isEmpty()) return;

        net.minecraft.util.random.WeightedList<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> monkeyList =
                net.minecraft.util.random.WeightedList.of(monkeyEntries);
        // getRandom picks one entry with probability proportional to its weight.
        var rolled = monkeyList.getRandom(level.random);
        rolled.ifPresent(data -> {
            data.type().spawn(level, pos, net.minecraft.world.entity.EntitySpawnReason.NATURAL);
        });
    }

    private static boolean canSupplementalSpawnMonkeyType(EntityType<?> type, ServerPlayer player) {
        boolean pipotron = type == ModEntities.PIPOTRON_YELLOW.get()
            || type == ModEntities.PIPOTRON_RED.get()
            || type == ModEntities.PIPOTRON_BLUE.get();
        // Non-pipotron monkey types are always allowed; the three pipotrons share the level-15
        // rule used by onCheckSpawn.
        if (!pipotron) return true;
        return ProtagonistLevel.getLevel(player) >= 15;
    }

    /**
     * Returns true if any jack-o-lantern block is found within the given horizontal radius
     * and vertical range around the given position.
     */
    private static boolean hasNearbyJackOLantern(net.minecraft.world.level.BlockGetter level, BlockPos pos, int radius, int yRange) {
        // One mutable position is reset for each probe instead of creating a new BlockPos for
        // every block checked.
        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        // The vertical loop is outermost, and the first match ends the scan at once.
        for (int dy = -yRange; dy <= yRange; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    check.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getBlockState(check).is(net.minecraft.world.level.block.Blocks.JACK_O_LANTERN)) {
                        return true;
                    }
                }
            }
        }
        // Reached only after every block in the (2·radius+1)² × (2·yRange+1) region was checked.
        return false;
    }
}
