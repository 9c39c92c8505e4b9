/*
 * Runs the mod's per-tick gameplay for players, dropped items and other living entities, as
 * NeoForge tick-event handlers. Before each player tick it settles hoop-dash friction and speed,
 * the Yellow Shorts second jump, Sky Blue Shorts climbing, and hoop contact hits. After each
 * player tick it runs combo decay, mission timers, the shorts buffs, banana-peel slips, the slide
 * pose and the hoop dash countdown. Most state lives in each entity's persistent data tags, and
 * some lives in three static per-player collections keyed by UUID. The pre-tick reads the hoop
 * tick count before the post-tick lowers it, so the hit checks see the value from before the
 * countdown step.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.ApeEscape;
import com.callevan.apeescape.block.BananaPeelBlock;
import com.callevan.apeescape.client.cosmetic.CosmeticHelmetSource;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.item.SuperHoopItem;
import com.callevan.apeescape.item.WaterNetItem;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.network.BlueShortsBuffPayload;
import com.callevan.apeescape.network.SkyBlueShortsBuffPayload;
import com.callevan.apeescape.network.YellowShortsBuffPayload;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModSounds;
import com.callevan.apeescape.util.ComboHelper;
import com.callevan.apeescape.util.PipotchiAbilities;
import com.callevan.apeescape.util.PipotchiHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class TickHandler {
    /** Skip re-sending buff state if it hasn't changed (bits: yellow, sky blue, blue). */
    private static final Map<UUID, Byte> lastSentBuffState = new ConcurrentHashMap<>();
    /** Per-player entity IDs that already granted a 20-tick dash bonus this dash. */
    private static final Map<UUID, java.util.Set<Integer>> dashBonusRecipients = new ConcurrentHashMap<>();
    /** Track players with active Sky Blue crouch speed so we only adjust on state change. */
    private static final java.util.Set<UUID> skyBlueCrouchBoostActive = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Persistent-data key on the struck entity. It holds the game time of that entity's last hoop
     * hit and drives the per-target cooldown in onPlayerTickPre.
     */
    private static final String HOOP_HIT_KEY = "apeescape_hoop_hit";
    /**
     * Stores 0 rather than removing the entry. tickPipotchiBuffs treats a missing entry as -1,
     * which differs from every flag combination and resends all three packets; with 0 stored, only
     * flags that are currently on get sent next time. Dropping the crouch-boost flag makes the
     * next tickSkyBlueCrouchSpeed call treat the boost as inactive.
     */
    public static void clearBuffState(UUID playerUuid) {
        lastSentBuffState.put(playerUuid, (byte) 0);
        dashBonusRecipients.remove(playerUuid);
        skyBlueCrouchBoostActive.remove(playerUuid);
    }

    /**
     * Runs on both logical sides. The friction toggle and the speed cap apply on client and server
     * alike, while everything after the side check affects only the server player.
     */
    @SubscribeEvent
    public void onPlayerTickPre(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // holdingHoop checks only the item type in either hand. heldHoopHasDash additionally needs
        // a positive dash-remaining value stored on that stack.
        boolean holdingHoop = main.getItem() instanceof SuperHoopItem || off.getItem() instanceof SuperHoopItem;
        boolean heldHoopHasDash = (main.getItem() instanceof SuperHoopItem && SuperHoopItem.getDashRemainingFor(main) > 0)
                || (off.getItem() instanceof SuperHoopItem && SuperHoopItem.getDashRemainingFor(off) > 0);
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        // A Speed effect counts as hoop speed only at amplifier exactly 4 (Speed V). Any other
        // Speed level, such as Blue Shorts' amplifier 2, does not qualify.
        boolean hasHoopSpeed = speed != null && speed.getAmplifier() == 4;
        // Either the player-level hoop tick counter is positive, or a held hoop still carries dash
        // time while Speed V is active. Both cases also require a hoop in hand, so dropping the
        // hoop ends the dash state here straight away.
        boolean dashing = holdingHoop && (SuperHoopItem.getHoopTicks(player) > 0
                || (heldHoopHasDash && hasHoopSpeed));

        // Set every tick from the fresh dashing result, so friction comes back on the first tick
        // the conditions fail.
        player.setDiscardFriction(dashing);

        // Cap horizontal speed during hoop dash to 0.25
        if (dashing) {
            // Only the horizontal part is clamped, and vertical velocity is kept. For example, a
            // velocity of (0.3, y, 0.4) has a horizontal speed of 0.5, giving scale 0.5 and (0.15,
            // y, 0.2), which is 0.25 horizontally.
            Vec3 vel = player.getDeltaMovement();
            double horizSpeed = vel.horizontalDistance();
            double maxSpeed = 0.25;
            if (horizSpeed > maxSpeed) {
                double scale = maxSpeed / horizSpeed;
                player.setDeltaMovement(vel.x * scale, vel.y, vel.z * scale);
            }
        }

        // From here on, only the server acts. A client tick stops after the friction and speed
        // cap.
        if (player.level().isClientSide()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // Yellow Pipotchi Shorts: apply stored second-jump boost
        if (serverPlayer.getPersistentData().getBoolean("apeescape_pending_double_jump").orElse(false)) {
            Vec3 vel = player.getDeltaMovement();
            double yBoost = 1.0D;
            MobEffectInstance jump = player.getEffect(MobEffects.JUMP_BOOST);
            if (jump != null) yBoost += 0.1D * (jump.getAmplifier() + 1);
            double horizontalScale = 1.15D; // Keep some forward momentum without launching too far.
            player.setDeltaMovement(vel.x * horizontalScale, yBoost, vel.z * horizontalScale);
            player.hurtMarked = true;
            player.fallDistance = 0.0f; // Reset so the second jump can't take fall damage.
            serverPlayer.getPersistentData().remove("apeescape_pending_double_jump");
            // Fall immunity for 40 ticks after the double jump
            serverPlayer.getPersistentData().putLong("apeescape_yellow_jump_fall_immunity_end", serverPlayer.level().getGameTime() + 40L);
        }

        // Sky Blue Shorts: climb logs and leaves (hold jump to climb, stronger push)
        // Require hold (7+ ticks) so a single quick jump doesn't trigger immediate climb
        if (PipotchiHelper.hasSkyBlueShortsBuff(serverPlayer) && PipotchiHelper.isAgainstAnyClimbableBlock(player)) {
            boolean jumpHeld = serverPlayer.getPersistentData().getBoolean("apeescape_jump_key_down").orElse(false);
            int heldTicks = serverPlayer.getPersistentData().getInt("apeescape_climb_jump_held_ticks").orElse(0);
            if (jumpHeld) {
                // The counter is capped at 20, so a long hold cannot grow it without limit. The
                // push starts on the 7th consecutive held tick and repeats on each tick after that
                // while jump stays down.
                heldTicks = Math.min(heldTicks + 1, 20);
                serverPlayer.getPersistentData().putInt("apeescape_climb_jump_held_ticks", heldTicks);
                if (heldTicks >= 7) {
                    Vec3 vel = player.getDeltaMovement();
                    // Upward speed is set rather than added, so each tick replaces vertical
                    // velocity with 0.28 against logs or leaves and 0.20 otherwise. Horizontal
                    // drift is cut to 60% and fall distance cleared.
                    double climbUp = PipotchiHelper.isAgainstLogOrLeaves(player) ? 0.28D : 0.20D; // much stronger on logs/leaves
                    player.setDeltaMovement(vel.x * 0.60D, climbUp, vel.z * 0.60D);
                    player.hurtMarked = true;
                    player.fallDistance = 0.0f;
                }
            } else {
                // Letting go of jump restarts the count, so the 7-tick hold must start over.
                serverPlayer.getPersistentData().putInt("apeescape_climb_jump_held_ticks", 0);
            }
        } else if (PipotchiHelper.hasSkyBlueShortsBuff(serverPlayer)) {
            // Buffed but not touching a climbable block also resets the counter. Without the buff,
            // the stored value is left untouched.
            serverPlayer.getPersistentData().putInt("apeescape_climb_jump_held_ticks", 0);
        }

        // Speed Hoop: trail particles, hit ring, and knockback hits
        int hoopTicksPre = SuperHoopItem.getHoopTicks(player);
        if (hoopTicksPre > 0) {
            Vec3 preMovePos = player.position();
            Vec3 preVel = player.getDeltaMovement();
            double horizSpeed = preVel.horizontalDistance();
            if (player.level() instanceof ServerLevel serverLevel) {
                // Move dir for trailing dust
                Vec3 moveDir;
                // Below 0.001 horizontal speed, the velocity direction is unreliable, so the
                // flattened look direction is used instead.
                if (horizSpeed > 0.001) {
                    moveDir = new Vec3(preVel.x, 0, preVel.z).normalize();
                } else {
                    Vec3 look = player.getLookAngle();
                    moveDir = new Vec3(look.x, 0, look.z).normalize();
                }
                // Place dust slightly behind the player at lower body height.
                double bodyHeight = preMovePos.y + player.getBbHeight() * 0.30D;
                double trailNudge = 0.75D;
                // tucked closer to foot side so it reads as ground scrape dust
                double back = 0.90D;
                // The net offset is 0.75 - 0.90 = -0.15, so the dust sits 0.15 blocks behind the
                // player along the move direction. It is placed at 30% of body height.
                double px = preMovePos.x + moveDir.x * (trailNudge - back);
                double pz = preMovePos.z + moveDir.z * (trailNudge - back);
                serverLevel.sendParticles(ParticleTypes.SMALL_GUST, px, bodyHeight, pz,
                        1, 0.15D, 0.08D, 0.15D, 0.05D);
                // Tiny electric accents so contact with floor looks intentional.
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, bodyHeight, pz,
                        1, 0.10D, 0.08D, 0.10D, 0.02D);
            }

            // Contact radius around the player.
            double hitRadius = 1.4D;
            // Entities are first gathered by a box, then filtered by a sphere. The box reaches 1.7
            // blocks horizontally (radius + 0.3) and 0.8 blocks above and below the player, and
            // the sphere test uses a radius of 1.4 (1.96 squared) between centers.
            double verticalReach = 0.80D;
            double hitRadiusSq = hitRadius * hitRadius;

            // Keep hit volume mostly centered on player (with slight front bias).
            double hitNudge = 0.40D;
            // While moving, the hit origin is shifted 0.4 blocks ahead along the flattened
            // velocity, giving the front bias. When almost still, it stays at the player's feet.
            Vec3 hitOrigin = horizSpeed > 0.001
                    ? preMovePos.add(new Vec3(preVel.x, 0, preVel.z).normalize().scale(hitNudge))
                    : preMovePos;
            Vec3 hitCenter = hitOrigin.add(0, player.getBbHeight() * 0.5, 0);
            AABB hitBox = new AABB(
                    hitOrigin.x - hitRadius - 0.30D, hitOrigin.y - verticalReach, hitOrigin.z - hitRadius - 0.30D,
                    hitOrigin.x + hitRadius + 0.30D, hitOrigin.y + player.getBbHeight() + verticalReach, hitOrigin.z + hitRadius + 0.30D
            );

            // Visible ring formed by two thin radii; throttled via modulo.
            if ((player.tickCount % 3) == 0 && player.level() instanceof ServerLevel slRing) {
                Vec3 ringCenter = hitOrigin.add(0, player.getBbHeight() * 0.5D
                        - player.getBbHeight() * 0.15D, 0);
                spawnHoopRadiusVisual(slRing, ringCenter, 1.00D);
                spawnHoopRadiusVisual(slRing, ringCenter, 1.15D);
            }

            // The player and any dying entities are excluded up front. Other players still pass
            // this filter, but no branch below acts on them.
            for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != player && !e.isDeadOrDying())) {
                // Only entities whose center lies within the hit radius count.
                Vec3 entityCenter = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
                if (entityCenter.distanceToSqr(hitCenter) > hitRadiusSq) {
                    continue;
                }
                // Per-target cooldown so one entity is not processed every tick.
                long gameTime = serverPlayer.level().getGameTime();
                // A never-hit entity reads -9999, so it always passes. After a hit at tick 100,
                // ticks 101 and 102 are skipped and tick 103 hits again.
                long lastHitTime = entity.getPersistentData().getLong(HOOP_HIT_KEY).orElse(-9999L);
                if (gameTime - lastHitTime < 3L) {
                    continue;
                }
                entity.getPersistentData().putLong(HOOP_HIT_KEY, gameTime);

                Vec3 toEntity = entityCenter.subtract(hitCenter);
                // If the two centers nearly coincide, normalizing would be unstable, so the push
                // goes along the player's look direction instead.
                Vec3 knockDir = toEntity.lengthSqr() > 1.0E-4 ? toEntity.normalize() : player.getLookAngle().normalize();
                double dashSpeed = horizSpeed;
                // Knockback strength is twice the horizontal speed, clamped to [1.0, 2.0]. At the
                // 0.25 dash cap this gives 0.5, raised to 1.0, so the upper clamp matters only
                // above 0.5 blocks per tick.
                double knockbackStrength = Math.min(Math.max(dashSpeed * 2.0, 1.0), 2.0);

                if (entity instanceof MonkeyEntity monkey) {
                    // Stun and dash bonus only when the stun hit registers.
                    if (monkey.recordStunHit()) {
                        monkey.setStunnedTimer(80);
                        monkey.setStunned(true);
                        MissionManager.onHoopStunnedMonkey(serverPlayer, monkey.getId());
                        // Set.add returns true only the first time an entity id is added. So each
                        // entity grants the 20-tick bonus at most once until the player's set is
                        // cleared when the dash ends or is cancelled.
                        if (dashBonusRecipients.computeIfAbsent(serverPlayer.getUUID(), k -> new java.util.HashSet<>()).add(entity.getId())) {
                            SuperHoopItem.addDashBonus(player, 20);
                        }
                    }
                    player.level().playSound(null, monkey.getX(), monkey.getY(), monkey.getZ(),
                            ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0F, monkey.getSoundPitch());
                    // Monkeys get 0.4 × strength horizontally plus a fixed 0.35 upward kick. Their
                    // damage is a flat 0.5.
                    entity.setDeltaMovement(entity.getDeltaMovement().add(knockDir.x * knockbackStrength * 0.4, 0.35, knockDir.z * knockbackStrength * 0.4));
                    entity.hurtMarked = true;
                    if (player.level() instanceof ServerLevel serverLevel) {
                        entity.hurtServer(serverLevel, serverLevel.damageSources().playerAttack(player), 0.5f);
                    }
                    // Bounce player back sharply on monkey hit
                    Vec3 bounceDir = knockDir.scale(-1);
                    // The player's velocity is replaced, not added to, so a hit stops the dash
                    // momentum and throws the player back along the reversed knock direction.
                    player.setDeltaMovement(bounceDir.x * 0.5, 0.3, bounceDir.z * 0.5);
                    player.hurtMarked = true;
                } else if (!(entity instanceof Player)) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(knockDir.x * knockbackStrength * 0.5, 0.35, knockDir.z * knockbackStrength * 0.5));
                    entity.hurtMarked = true;
                    if (player.level() instanceof ServerLevel serverLevel) {
                        // Hoop damage: 2 + 0.5 per Sharpness level.
                        net.minecraft.world.item.ItemStack activeHoop = player.getMainHandItem().getItem() instanceof com.callevan.apeescape.item.SuperHoopItem
                                ? player.getMainHandItem() : player.getOffhandItem();
                        net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> sharpnessHolder =
                                serverLevel.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                                .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.SHARPNESS);
                        int sharpnessLevel = activeHoop.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).getLevel(sharpnessHolder);
                        // Worked example: Sharpness III gives 2.0 + 0.5 × 3 = 3.5 damage.
                        float hoopDamage = 2.0f + (0.5f * sharpnessLevel);
                        entity.hurtServer(serverLevel, serverLevel.damageSources().playerAttack(player), hoopDamage);
                    }
                    // Slowness at amplifier 10 is the marker onLivingTick looks for (amplifier 10
                    // or more) to draw crit particles above slowed mobs.
                    entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 10, false, false, true));
                    entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, false, true));
                    // Bounce player back sharply on hit
                    Vec3 bounceDir = knockDir.scale(-1);
                    player.setDeltaMovement(bounceDir.x * 0.5, 0.3, bounceDir.z * 0.5);
                    player.hurtMarked = true;
                    // Non-monkey targets grant the dash bonus on first contact without any stun
                    // check. The same per-dash set prevents repeats.
                    if (dashBonusRecipients.computeIfAbsent(serverPlayer.getUUID(), k -> new java.util.HashSet<>()).add(entity.getId())) {
                        SuperHoopItem.addDashBonus(player, 20);
                    }
                }
            }
        }
    }

    /**
     * Also runs on both sides. Peel detection, the slide pose and the dash countdown run on the
     * client too, while slips, buffs and missions are server-only.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        boolean isClient = player.level().isClientSide();

        // Combo kill decay and Swiftness at Combo 3+
        if (!isClient && player instanceof ServerPlayer serverPlayer) {
            // Decay runs every tick. Swiftness from combo is reapplied on each tick while the
            // combo is 3 or higher.
            ComboHelper.tickDecay(serverPlayer);
            int combo = ComboHelper.getCombo(serverPlayer);
            if (combo >= 3) ComboHelper.applySwiftnessFromCombo(serverPlayer, combo);
            // Periodic mission checks
            if (player.tickCount % 20 == 0) {
                MissionManager.tickTimerMissions(serverPlayer);
                // Refresh lab mission tag every second while the lab is open
                if (player.containerMenu instanceof LabMenu) {
                    MissionManager.syncMissionTagToClientIfLabOpen(serverPlayer);
                }
            }
        }

        // Pipotchi Rescue
        if (!isClient && player instanceof ServerPlayer serverPlayer) {
            PipotchiAbilities.tryRescue(serverPlayer);
        }

        // Yellow Pipotchi Shorts: reset double jump when on ground
        if (!isClient && player instanceof ServerPlayer syncPlayer) {
            // Standing on the ground re-arms the Yellow Shorts second jump on each server tick.
            if (player.onGround()) {
                syncPlayer.getPersistentData().putBoolean("apeescape_double_jump_used", false);
            }
        }

        // Sky Blue Shorts: record the last time the player moved so aggro can be cleared while standing still
        if (!isClient && player instanceof ServerPlayer syncPlayer) {
            if (PipotchiHelper.hasSkyBlueShortsBuff(syncPlayer)) {
                int bx = syncPlayer.blockPosition().getX(), bz = syncPlayer.blockPosition().getZ();
                int lastBx = syncPlayer.getPersistentData().getInt("apeescape_sky_blue_last_bx").orElse(bx);
                int lastBz = syncPlayer.getPersistentData().getInt("apeescape_sky_blue_last_bz").orElse(bz);
                // A player counts as moving on any of four signs: a horizontal speed of at least
                // 0.1 (0.01 squared), a changed X or Z since last tick, or a different block
                // column than the stored one. On the first read, the stored column defaults to the
                // current one, so that part alone never reports movement.
                boolean moved = player.getDeltaMovement().horizontalDistanceSqr() >= 0.01
                        || player.getX() != player.xo || player.getZ() != player.zo
                        || bx != lastBx || bz != lastBz;
                if (moved) {
                    syncPlayer.getPersistentData().putLong("apeescape_sky_blue_last_moved_gt", syncPlayer.level().getGameTime());
                    syncPlayer.getPersistentData().putInt("apeescape_sky_blue_last_bx", bx);
                    syncPlayer.getPersistentData().putInt("apeescape_sky_blue_last_bz", bz);
                }
            }
            // Called on each tick whether or not the buff is on, because the same call also
            // removes the boost once the buff or crouch ends.
            tickSkyBlueCrouchSpeed(syncPlayer);
            // Throttle Pipotchi buff network packets to every 5 ticks
            if (player.tickCount % 5 == 0) {
                tickPipotchiBuffs(syncPlayer);
            }
            // A 40-tick Speed III refreshed every 20 ticks never runs out while the buff lasts. It
            // is ambient and shows no particles.
            if (player.tickCount % 20 == 0) {
                // Blue Pipotchi Shorts: constant Speed III while buff is active (refresh each second).
                if (PipotchiHelper.hasBlueShortsBuff(syncPlayer)) {
                    syncPlayer.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 2, true, false));
                }
                // Aggro clearing shares the 20-tick schedule, so a still player loses targets
                // within one second after the 15-tick threshold.
                clearMobTargetsIfUndetectable(syncPlayer);
            }
            // Red Pipotchi Shorts: missing-health based damage bonus
            if (player.tickCount % 10 == 0) {
                tickRedBuff(syncPlayer);
            }
        }

        // Bananarang fall immunity: periodic white clouds while active
        if (!isClient && player instanceof ServerPlayer sp && player.level() instanceof ServerLevel serverLevel) {
            long gameTime = serverLevel.getGameTime();
            boolean showParticles = (gameTime % 5 == 0);
            // 0 means no immunity was ever recorded. Clouds are sent on game ticks divisible by 5
            // until the stored end time passes.
            long bananarangEnd = sp.getPersistentData().getLong("BananarangBoostFallImmunityEnd").orElse(0L);
            if (bananarangEnd > 0 && gameTime < bananarangEnd && showParticles) {
                // Show cloud particles so the player knows immunity is active
                serverLevel.sendParticles(ParticleTypes.CLOUD,
                        player.getX(), player.getY() + 0.5D, player.getZ(),
                        3, 0.2D, 0.2D, 0.2D, 0.02D);
            }

        }

        // Pipotron: ash particles around the player when wearing any Pipotron head variant
        if (!isClient && player.level() instanceof ServerLevel tronLevel && (player.tickCount % 4) == 0) {
            CosmeticHelmetSource.HelmetResult helmets =
                    CosmeticHelmetSource.getHelmets(player);
            // Both the real head-slot item and the cosmetic helmet are checked, so either one
            // triggers the ash.
            if (isTronHead(helmets.vanillaHelmet()) || isTronHead(helmets.cosmeticHelmet())) {
                Vec3 pos = player.position();
                double h = player.getBbHeight();
                tronLevel.sendParticles(ParticleTypes.ASH, pos.x, pos.y + h * 0.6D, pos.z,
                        4, 0.4D, h * 0.4D, 0.4D, 0.005D);
            }
        }

        // Water Net swim speed boost.
        WaterNetItem.applySwimSpeedBoost(player);

        // Banana Peels: apply large slow + 1 damage when walking over them (check overlapping block position)
        BlockPos playerPos = player.blockPosition();
        AABB playerBox = player.getBoundingBox();
        boolean onPeel = false;
        BlockPos peelPos = null;

        // Check a few potential vertical layers so corner overlap is detected reliably.
        for (int checkY : new int[] { playerPos.getY(), playerPos.getY() - 1, playerPos.getY() + 1 }) {
            BlockPos minPos = BlockPos.containing(playerBox.minX, checkY, playerBox.minZ);
            BlockPos maxPos = BlockPos.containing(playerBox.maxX, checkY, playerBox.maxZ);
            for (int x = minPos.getX(); x <= maxPos.getX(); x++) {
                for (int z = minPos.getZ(); z <= maxPos.getZ(); z++) {
                    BlockPos checkPos = new BlockPos(x, checkY, z);
                    BlockState state = player.level().getBlockState(checkPos);
                    if (state.getBlock() != ModBlocks.BANANA_PEEL.get()) continue;
                    // Only floor-attached peels can be slipped on.
                    if (state.getValue(BananaPeelBlock.FACE) != AttachFace.FLOOR) continue;

                    // The peel's real collision shape, moved to world coordinates, must overlap
                    // the player box. Just sharing a block column with the peel is not enough.
                    AABB peelBox = state.getShape(player.level(), checkPos).bounds().move(checkPos);
                    if (playerBox.intersects(peelBox)) {
                        onPeel = true;
                        peelPos = checkPos;
                        break;
                    }
                }
                if (onPeel) break;
            }
            if (onPeel) break;
        }
        // Detection also runs on the client, but every effect here is applied only on the server.
        if (onPeel && !isClient) {
            boolean peelPlowed = false;
            // Peel Plow on a dashing hoop: break the banana peel instead of slipping
            if (peelPos != null && SuperHoopItem.getHoopTicks(player) > 0 && player.level() instanceof ServerLevel slPeel) {
                net.minecraft.world.item.ItemStack mainHand = player.getMainHandItem();
                net.minecraft.world.item.ItemStack offHand = player.getOffhandItem();
                net.minecraft.world.item.ItemStack activeHoop = mainHand.getItem() instanceof com.callevan.apeescape.item.SuperHoopItem ? mainHand
                        : offHand.getItem() instanceof com.callevan.apeescape.item.SuperHoopItem ? offHand : net.minecraft.world.item.ItemStack.EMPTY;
                if (!activeHoop.isEmpty()) {
                    // If the Peel Plow enchantment is not in the registry, the Optional is empty
                    // and plowing is skipped rather than failing.
                    var peelPlowHolder = slPeel.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(com.callevan.apeescape.registry.ModEnchantments.PEEL_PLOW);
                    if (peelPlowHolder.isPresent()) {
                        int peelPlowLvl = activeHoop.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).getLevel(peelPlowHolder.get());
                        if (peelPlowLvl > 0) {
                            slPeel.destroyBlock(peelPos, false); // false = no drop (waste)
                            peelPlowed = true;
                        }
                    }
                }
            }
            // Non-Slip Slippers: no ragdoll and peel not destroyed
            if (!peelPlowed && player.level() instanceof ServerLevel slBoots) {
                var nonSlipHolder = slBoots.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(com.callevan.apeescape.registry.ModEnchantments.NON_SLIP_SLIPPERS);
                net.minecraft.world.item.ItemStack boots = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET);
                if (nonSlipHolder.isPresent() && boots.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).getLevel(nonSlipHolder.get()) > 0) {
                    peelPlowed = true; // skip ragdoll and peel destruction
                }
            }
            if (!peelPlowed) {
                // Don't reapply while the slip effect is already active
                MobEffectInstance slow = player.getEffect(MobEffects.SLOWNESS);
                // Slowness at amplifier 255 marks an active slip. While it lasts, standing on more
                // peels neither re-slips nor hurts the player, and the peel underfoot is left in
                // place.
                if (slow == null || slow.getAmplifier() != 255) {
                    // 60 ticks of Slowness 255 pins the player in place. The same amplifier drives
                    // the slide pose further down.
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 255, false, true, true));
                    if (player instanceof ServerPlayer slippedPlayer) {
                        MissionManager.onPlayerSlippedOnBanana(slippedPlayer);
                    }
                    // Deal 1 banana-slip damage and break the peel
                    if (player.level() instanceof ServerLevel slippedLevel) {
                        Holder<DamageType> damageTypeHolder = slippedLevel.registryAccess()
                                .lookupOrThrow(Registries.DAMAGE_TYPE)
                                .getOrThrow(ApeEscape.BANANA_SLIP);
                        DamageSource bananaSource = new DamageSource(damageTypeHolder);
                        player.hurtServer(slippedLevel, bananaSource, 1.0f);
                        if (peelPos != null) {
                            slippedLevel.destroyBlock(peelPos, true);
                        }
                    }
                }
            }
        }

        // Banana Peel Slide Pose
        MobEffectInstance slow = player.getEffect(MobEffects.SLOWNESS);
        // Checked on both sides each tick from the live effect, so the pose follows the slip on
        // client and server alike.
        boolean hasBananaSlip = slow != null && slow.getAmplifier() == 255 && slow.getDuration() > 0;

        if (hasBananaSlip) {
            if (player.getForcedPose() != Pose.FALL_FLYING) {
                player.setForcedPose(Pose.FALL_FLYING);
                player.refreshDimensions();
            }
        } else {
            // The pose is cleared only when it is exactly FALL_FLYING, so forced poses set by
            // other code are not touched. refreshDimensions resizes the hitbox to fit the new
            // pose.
            if (player.getForcedPose() == Pose.FALL_FLYING) {
                player.setForcedPose(null);
                player.refreshDimensions();
            }
        }

        // SuperHoop dash: decrement hoopTicks each tick; trail + auto-stop when done or shift.
        // Only decrement the hoop the player is actually holding (main hand has priority).
        int hoopTicks = SuperHoopItem.getHoopTicks(player);
        if (hoopTicks > 0) {
            net.minecraft.world.item.ItemStack mainHoop = player.getMainHandItem();
            net.minecraft.world.item.ItemStack offHoop = player.getOffhandItem();
            boolean stillHolding = mainHoop.getItem() instanceof SuperHoopItem || offHoop.getItem() instanceof SuperHoopItem;
            // Losing the hoop mid-dash cancels everything and returns, skipping the rest of this
            // tick. That includes the final cleanup block, whose work is already done here.
            if (!isClient && !stillHolding) {
                // No longer holding any hoop: cancel dash effects immediately
                SuperHoopItem.setHoopTicks(player, 0);
                player.removeEffect(MobEffects.SPEED);
                player.setDiscardFriction(false);
                SuperHoopItem.clearStepBonus(player);
                dashBonusRecipients.remove(player.getUUID());
                return;
            }
            // Sneaking cancels the dash. The held hoop's stored dash time is also zeroed, so the
            // pre-tick's Speed V check cannot bring the dash back.
            if (!isClient && player.isShiftKeyDown()) {
                // Shift pressed: cancel dash effects immediately
                SuperHoopItem.setHoopTicks(player, 0);
                player.removeEffect(MobEffects.SPEED);
                player.setDiscardFriction(false);
                SuperHoopItem.clearStepBonus(player);
                if (mainHoop.getItem() instanceof SuperHoopItem) {
                    ((SuperHoopItem) mainHoop.getItem()).setDashRemaining(mainHoop, 0);
                } else if (offHoop.getItem() instanceof SuperHoopItem) {
                    ((SuperHoopItem) offHoop.getItem()).setDashRemaining(offHoop, 0);
                }
                dashBonusRecipients.remove(player.getUUID());
                return;
            }

            // Client-only: local ring visuals around the dashing player.
            if (isClient || player.level().isClientSide()) {
                double horizSpeed = player.getDeltaMovement().horizontalDistance();
                if (horizSpeed > 0.25) {
                    spawnHoopRingClient(player, 1.4D);
                }
                // Same shape/positioning as server-side hit ring so range reads consistent.
                Vec3 playerPosVec = player.position();
                Vec3 clientPlayerCenter = playerPosVec.add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
                Vec3 clientRingCenter = clientPlayerCenter.add(0.0D, -player.getBbHeight() * 0.15D, 0.0D);
                double radius = 1.4D;
                if ((player.tickCount % 3) == 0) {
                    spawnHoopRadiusVisualClient(player, clientRingCenter, radius);
                    spawnHoopRadiusVisualClient(player, clientRingCenter, radius + 0.15D);
                }
            }
            // Both sides run this decrement, and neither goes below 0 because the block needs a
            // positive count to enter.
            int newHoopTicks = hoopTicks - 1;
            SuperHoopItem.setHoopTicks(player, newHoopTicks);

            // Sync tick count to whichever hoop item is active (main hand has priority)
            if (mainHoop.getItem() instanceof SuperHoopItem) {
                ((SuperHoopItem) mainHoop.getItem()).setDashRemaining(mainHoop, newHoopTicks);
            } else if (offHoop.getItem() instanceof SuperHoopItem) {
                ((SuperHoopItem) offHoop.getItem()).setDashRemaining(offHoop, newHoopTicks);
            }

            // Halve horizontal speed while dashing on the ground.
            if (player.onGround()) {
                Vec3 vel = player.getDeltaMovement();
                player.setDeltaMovement(vel.x * 0.5D, vel.y, vel.z * 0.5D);
            }

            // On the tick the counter reaches 0, friction, the step bonus and the bonus-recipient
            // set are cleared at once.
            if (newHoopTicks <= 0) {
                player.setDiscardFriction(false);
                SuperHoopItem.clearStepBonus(player);
                dashBonusRecipients.remove(player.getUUID());
                // Sync 0 to whichever hoop item is active
                if (mainHoop.getItem() instanceof SuperHoopItem) {
                    ((SuperHoopItem) mainHoop.getItem()).setDashRemaining(mainHoop, 0);
                } else if (offHoop.getItem() instanceof SuperHoopItem) {
                    ((SuperHoopItem) offHoop.getItem()).setDashRemaining(offHoop, 0);
                }
            }
        }

        // Handle dash ended: if we're not dashing, ensure dash ticks are 0 on both items
        if (!isClient && hoopTicks <= 0) {
            net.minecraft.world.item.ItemStack mainHoop = player.getMainHandItem();
            net.minecraft.world.item.ItemStack offHoop = player.getOffhandItem();
            if (mainHoop.getItem() instanceof SuperHoopItem) {
                ((SuperHoopItem) mainHoop.getItem()).setDashRemaining(mainHoop, 0);
            }
            if (offHoop.getItem() instanceof SuperHoopItem) {
                ((SuperHoopItem) offHoop.getItem()).setDashRemaining(offHoop, 0);
            }
            player.setDiscardFriction(false);
            SuperHoopItem.clearStepBonus(player);
        }
    }

    /**
     * Server only. It also listens for EntityTickEvent.Post, as onLivingTick does, so both
     * handlers see every entity tick.
     */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity instanceof ItemEntity itemEntity) {
            net.minecraft.world.item.ItemStack stack = itemEntity.getItem();

            if (stack.getItem() == ModItems.BANANA_PEEL.get()) {
                Vec3 velocity = itemEntity.getDeltaMovement();
                double speed = velocity.length();

                // Airborne banana peel hitting a nearby player
                if (speed > 0.1 && !itemEntity.onGround()) {
                    AABB bananaBox = itemEntity.getBoundingBox();
                    java.util.List<Player> players = entity.level().getEntitiesOfClass(Player.class, bananaBox.inflate(0.5, 0.5, 0.5), p -> p != null && !p.isDeadOrDying());
                    for (Player player : players) {
                        double distance = itemEntity.distanceTo(player);
                        if (distance < 1.0) {
                            // The hit player gets Slowness II for 100 ticks and 1 thrown damage
                            // credited to the item's owner. The peel is discarded, and the break
                            // stops after the first player hit.
                            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));
                            // Apply slight damage on the frame it hits
                            if (entity.level() instanceof ServerLevel serverLevel) {
                                net.minecraft.world.damagesource.DamageSources sources = serverLevel.damageSources();
                                player.hurtServer(serverLevel, sources.thrown(entity, itemEntity.getOwner()), 1.0f);
                            }
                            itemEntity.remove(Entity.RemovalReason.DISCARDED);
                            if (entity.level() instanceof ServerLevel particleLevel) {
                                Vec3 pos = itemEntity.position();
                                particleLevel.sendParticles(ParticleTypes.DRIPPING_HONEY, pos.x, pos.y, pos.z, 8, 0.2, 0.2, 0.2, 0.1);
                            }
                            break;
                        }
                    }
                }

                // Convert to block item upon hitting floor
                if (itemEntity.onGround() && speed > 0.05) {
                    BlockPos pos = BlockPos.containing(itemEntity.position());
                    BlockPos belowPos = pos.below();
                    BlockState belowState = itemEntity.level().getBlockState(belowPos);

                    // Always remove the item entity so the item never lingers on the ground.
                    if (belowState.canOcclude()) {
                        BlockState peelState = ModBlocks.BANANA_PEEL.get()
                                .defaultBlockState()
                                .setValue(BananaPeelBlock.FACE, AttachFace.FLOOR)
                                .setValue(BananaPeelBlock.FACING, Direction.NORTH);
                        if (itemEntity.level().getBlockState(pos).isAir() && itemEntity.level() instanceof ServerLevel serverLevel) {
                            serverLevel.setBlock(pos, peelState, 3);
                            serverLevel.sendParticles(ParticleTypes.DRIPPING_HONEY, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, 4, 0.1, 0.1, 0.1, 0.05);
                        }
                    }
                    itemEntity.remove(Entity.RemovalReason.DISCARDED);
                }
            } else if (stack.getItem() == ModItems.SMALL_BANANA_PEEL.get()) {
                // Moving small banana peels: stun monkeys
                Vec3 velocity = itemEntity.getDeltaMovement();
                double speed = velocity.length();
                if (speed > 0.1) {
                    AABB peelBox = itemEntity.getBoundingBox();
                    for (MonkeyEntity monkey : entity.level().getEntitiesOfClass(MonkeyEntity.class, peelBox.inflate(0.5, 0.5, 0.5))) {
                        if (monkey.isAlive()) {
                            double distance = itemEntity.distanceTo(monkey);
                            if (distance < 1.0) {
                                // Skip stun if this monkey is temporarily invincible, and remove the peel.
                                boolean didStun = false;
                                // A red monkey that is not stunned follows its own rule. When
                                // invincible it just eats the peel; otherwise the first hit angers
                                // it, and a later hit that registers stuns it for 60 ticks and
                                // calms it. A red monkey that is already stunned takes the generic
                                // path below.
                                if (monkey instanceof RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
                                    if (redMonkey.isInvincible()) {
                                        itemEntity.remove(Entity.RemovalReason.DISCARDED);
                                        return;
                                    }
                                    // First hit angers the red monkey; later hits can stun it.
                                    if (!redMonkey.isAngry()) {
                                        redMonkey.setAngry(true);
                                    } else if (redMonkey.recordStunHit()) {
                                        redMonkey.setStunnedTimer(60);
                                        redMonkey.setStunned(true);
                                        redMonkey.setAngry(false);
                                        didStun = true;
                                    }
                                } else {
                                    if (monkey.recordStunHit()) {
                                        monkey.setStunnedTimer(60);
                                        monkey.setStunned(true);
                                        didStun = true;
                                    }
                                }
                                if (didStun) {
                                    entity.level().playSound(null, monkey.getX(), monkey.getY(), monkey.getZ(),
                                            ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0F, monkey.getSoundPitch());
                                }
                                itemEntity.remove(Entity.RemovalReason.DISCARDED);
                                return;
                            }
                        }
                    }
                }
                // Do not place small peels as blocks; just discard small peels that settle (so they don't linger)
                if (itemEntity.onGround() && speed > 0.05) {
                    itemEntity.remove(Entity.RemovalReason.DISCARDED);
                }
            }
        }
    }

    /**
     * Draws status particles for slowed living entities other than monkeys and players, on the
     * server only.
     */
    @SubscribeEvent
    public void onLivingTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity instanceof LivingEntity livingEntity) {
            // Skip monkeys
            if (livingEntity instanceof MonkeyEntity) return;
            // Skip players
            if (livingEntity instanceof Player) return;

            if (livingEntity.hasEffect(MobEffects.SLOWNESS)) {
                MobEffectInstance effect = livingEntity.getEffect(MobEffects.SLOWNESS);
                // Amplifier 10 or more matches the hoop hit's Slowness and gives crit sparks above
                // the head every 3 ticks. Amplifier exactly 3 gives splash particles at mid-body
                // every 2 ticks; other levels show nothing.
                if (effect != null && effect.getAmplifier() >= 10) {
                    if (livingEntity.level() instanceof ServerLevel serverLevel) {
                        if (livingEntity.tickCount % 3 == 0) {
                            Vec3 pos = livingEntity.position();
                            double height = livingEntity.getBbHeight();
                            serverLevel.sendParticles(ParticleTypes.CRIT, pos.x, pos.y + height + 0.3, pos.z, 2, 0.3, 0.2, 0.3, 0.05);
                        }
                    }
                } else if (effect != null && effect.getAmplifier() == 3) {
                    if (livingEntity.level() instanceof ServerLevel serverLevel) {
                        if (livingEntity.tickCount % 2 == 0) {
                            Vec3 pos = livingEntity.position();
                            double height = livingEntity.getBbHeight();
                            serverLevel.sendParticles(ParticleTypes.SPLASH, pos.x, pos.y + height * 0.5, pos.z, 3, 0.4, 0.3, 0.4, 0.05);
                        }
                    }
                }
            }
        }
    }

    private static void clearMobTargetsIfUndetectable(ServerPlayer player) {
        // Needs the buff and a recorded move time. A stored 0 means no move was ever recorded, so
        // nothing is cleared.
        if (!PipotchiHelper.hasSkyBlueShortsBuff(player)) return;
        long lastMoved = player.getPersistentData().getLong("apeescape_sky_blue_last_moved_gt").orElse(0L);
        if (lastMoved == 0L) return;
        long now = player.level().getGameTime();
        // The player must have been still for more than 15 ticks. For example, last moved at 1000
        // and checked at 1016 gives 16, which clears targets.
        if (now - lastMoved <= 15L) return;
        // Searches mobs within 32 blocks of the player's box. Targets are dropped only for mobs
        // the player has not attacked, since a mob whose last attacker is this player keeps its
        // target.
        player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32),
                        m -> m.getTarget() == player && m.getLastHurtByMob() != player)
                .forEach(m -> m.setTarget(null));
    }

    /**
     * Send each Pipotchi Shorts buff flag to the client whenever it changes.
     */
    private static void tickPipotchiBuffs(ServerPlayer player) {
        boolean yellow = PipotchiHelper.hasYellowShortsBuff(player);
        boolean skyBlue = PipotchiHelper.hasSkyBlueShortsBuff(player);
        boolean blue = PipotchiHelper.hasBlueShortsBuff(player);
        // Packs the three flags into bits: yellow 1, sky blue 2, blue 4. Yellow plus blue gives 5.
        byte current = (byte) ((yellow ? 1 : 0) | (skyBlue ? 2 : 0) | (blue ? 4 : 0));
        byte last = lastSentBuffState.getOrDefault(player.getUUID(), (byte) -1);
        if (current != last) {
            boolean gotYellow = (current & 1) != 0;
            boolean gotSkyBlue = (current & 2) != 0;
            boolean gotBlue = (current & 4) != 0;
            lastSentBuffState.put(player.getUUID(), current);
            // XOR with the last sent value picks out the changed bits, so only the changed buffs
            // get a packet. From 1 to 5, the XOR is 4 and only the blue packet goes out; from a
            // missing entry (-1), all three differ.
            if (((current ^ last) & 1) != 0) player.connection.send(new YellowShortsBuffPayload(gotYellow));
            if (((current ^ last) & 2) != 0) player.connection.send(new SkyBlueShortsBuffPayload(gotSkyBlue));
            if (((current ^ last) & 4) != 0) player.connection.send(new BlueShortsBuffPayload(gotBlue));
        }
    }

    /**
     * Sky Blue Pipotchi Shorts: while crouching (and not flying), add a transient
     * ADD_MULTIPLIED_BASE movement-speed modifier so the walking speed rises
     * to ~0.333 (0.1 × (1 + 2.333)).
     *
     * The modifier is only added when crouching with the Sky Blue Shorts buff
     * and is removed as soon as either condition ends.
     */
    private static void tickSkyBlueCrouchSpeed(ServerPlayer player) {
        AttributeInstance moveSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (moveSpeed == null) return;

        boolean shouldBoost = PipotchiHelper.hasSkyBlueShortsBuff(player)
                && player.isShiftKeyDown()
                && !player.getAbilities().flying;

        // The set records whether this handler has added the modifier. Comparing it with
        // shouldBoost means adding or removing happens only on a change, never twice in a row.
        boolean isActive = skyBlueCrouchBoostActive.contains(player.getUUID());

        if (shouldBoost == isActive) return; // no state change

        if (shouldBoost) {
            skyBlueCrouchBoostActive.add(player.getUUID());
            moveSpeed.addTransientModifier(new AttributeModifier(
                    PipotchiHelper.SKY_BLUE_CROUCH_SPEED_MODIFIER_ID,
                    2.3333333333333335D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Base walking stays 0.1; 0.1 × (1 + 2.333) ≈ 0.333.
            player.getAbilities().setWalkingSpeed(0.1f);
        } else {
            skyBlueCrouchBoostActive.remove(player.getUUID());
            moveSpeed.removeModifier(PipotchiHelper.SKY_BLUE_CROUCH_SPEED_MODIFIER_ID);
            player.getAbilities().setWalkingSpeed(0.1f); // restore vanilla default
        }
        // Pushes the abilities, including walking speed, to the client after either change.
        player.onUpdateAbilities();
    }

    /**
     * Red Pipotchi Shorts: apply a transient damage bonus while the buff is active,
     * scaled by missing health (up to +2x base at 20 missing health). Called every 10 ticks.
     */
    private static void tickRedBuff(ServerPlayer player) {
        AttributeInstance attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage == null) return;

        // The old modifier is removed first on each call, so the new amount always matches current
        // health. Without the buff, the early return leaves no bonus.
        attackDamage.removeModifier(PipotchiHelper.RED_PIPOTCHI_DAMAGE_MODIFIER_ID);
        if (!PipotchiHelper.hasRedShortsBuff(player)) return;

        float missing = player.getMaxHealth() - player.getHealth();
        if (missing > 0) {
            // Scales linearly with missing health, capped at +2.
            double amount = Math.min(2.0, (missing / 20.0) * 2.0);
            attackDamage.addTransientModifier(new AttributeModifier(
                PipotchiHelper.RED_PIPOTCHI_DAMAGE_MODIFIER_ID,
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
            ));
        }
    }

    /** Any Pipotron head variant. */
    private static boolean isTronHead(net.minecraft.world.item.ItemStack stack) {
        // A null or empty stack is never a Pipotron head. Only these four items count.
        if (stack == null || stack.isEmpty()) return false;
        net.minecraft.world.item.Item item = stack.getItem();
        return item == ModItems.PIPOTRON_HELMET.get()
                || item == ModItems.PIPOTRON_YELLOW_HEAD.get()
                || item == ModItems.PIPOTRON_RED_HEAD.get()
                || item == ModItems.PIPOTRON_BLUE_HEAD.get();
    }

    // Rotating ring of electric sparks around the dashing player.
    private static void spawnHoopRingClient(Player player, double radius) {
        net.minecraft.world.level.Level level = player.level();
        if (level == null) return;
        Vec3 c = player.position().add(0, player.getBbHeight() * 0.45, 0);
        int points = 22;
        // The starting angle moves 0.35 radians per player tick, so the 22 evenly spaced sparks
        // appear to spin. The ring sits at 45% of body height.
        double t = player.tickCount * 0.35D;
        for (int i = 0; i < points; i++) {
            double a = t + (Math.PI * 2.0D * (i / (double) points));
            double px = c.x + Math.cos(a) * radius;
            double pz = c.z + Math.sin(a) * radius;
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, px, c.y, pz, 0, 0, 0);
        }
    }

    // Circle of 12 end-rod particles at the given radius.
    private static void spawnHoopRadiusVisual(ServerLevel level, Vec3 center, double radius) {
        // Twelve points at 30° steps. With a count of 1 and zero spread, each particle sits
        // exactly on the circle.
        int points = 12;
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2.0D * (i / (double) points);
            level.sendParticles(ParticleTypes.END_ROD,
                    center.x + Math.cos(a) * radius, center.y, center.z + Math.sin(a) * radius,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Client-side twin of spawnHoopRadiusVisual. It uses the same 12-point geometry, but
     * addParticle makes the particles visible only locally.
     */
    private static void spawnHoopRadiusVisualClient(Player player, Vec3 center, double radius) {
        net.minecraft.world.level.Level level = player.level();
        if (level == null) return;
        int points = 12;
        double y = center.y;
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2.0D * (i / (double) points);
            double px = center.x + Math.cos(a) * radius;
            double pz = center.z + Math.sin(a) * radius;
            level.addParticle(ParticleTypes.END_ROD, px, y, pz, 0, 0, 0);
        }
    }
}
