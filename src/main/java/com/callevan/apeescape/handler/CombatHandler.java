/*
 * Adjusts combat on the logical server through NeoForge event listeners: player melee hits,
 * incoming explosion damage, fall damage, knockback, mob targeting, post-damage effects and death
 * drops. The melee listener branches on the main-hand item: the stun club stuns or slows the
 * target, and the time net captures stunned monkeys into drops, client notifications and mission
 * counters, or snatches enchanted-for animals into spawn eggs. Several fall-immunity and buff
 * checks read flags and game-time deadlines from entity persistent data, which other code writes.
 * The listeners share no state except one static random source, and each one acts on its own
 * event.
 */
package com.callevan.apeescape.handler;

import com.callevan.apeescape.entity.BlackMonkeyEntity;
import com.callevan.apeescape.entity.CasiEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotronEntity;
import com.callevan.apeescape.entity.WeakTntEntity;
import com.callevan.apeescape.entity.WhiteMonkeyEntity;
import com.callevan.apeescape.item.SkyFlyerItem;
import com.callevan.apeescape.item.StunClubItem;
import com.callevan.apeescape.item.SuperHoopItem;
import com.callevan.apeescape.item.TimeNetItem;
import com.callevan.apeescape.network.MonkeyCapturePayload;
import com.callevan.apeescape.registry.ModItems;
import com.callevan.apeescape.registry.ModSounds;
import com.callevan.apeescape.util.ComboHelper;
import com.callevan.apeescape.util.PipotchiHelper;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class CombatHandler {
    
    /**
     * Used only to roll the stun duration; drop and scatter rolls use the level's own random
     * source instead.
     */
    private static final Random RANDOM = new Random();
    
    /**
     * Sorts each melee hit by target, then by held item; cancelling the event stops the vanilla
     * attack, and every path that doesn't cancel lets the normal hit happen as well as the extra
     * effects added here.
     */
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();
        
        // Checked before the client-side return so the hit is cancelled on both sides and the
        // client never shows a swing landing on this entity.
        if (target instanceof CasiEntity) {
            event.setCanceled(true);
            return;
        }
        
        // Everything below changes entities, drops or sounds, so it runs only on the server.
        if (player.level().isClientSide()) return;
        
        // A hit on weak TNT destroys it with particles and cancels the attack, so the TNT takes no
        // damage and nothing below runs.
        if (target instanceof WeakTntEntity weakTntEntity) {
            if (!weakTntEntity.level().isClientSide()) {
                weakTntEntity.destroyWithParticles();
                event.setCanceled(true);
            }
            return;
        }
        
        ItemStack heldItem = player.getItemInHand(InteractionHand.MAIN_HAND);
        // An empty-handed punch under the red shorts buff adds a strong shove on top of the normal
        // hit, which is not cancelled.
        if (heldItem.isEmpty()
            && target instanceof LivingEntity livingEntity
            && player instanceof ServerPlayer serverPlayer
            && PipotchiHelper.hasRedShortsBuff(serverPlayer)) {
            // Eye-to-eye vector; if the two eyes are within 0.01 blocks (squared length 1e-4 or
            // less) normalizing a near-zero vector would give a meaningless direction, so the
            // player's look direction is used instead.
            Vec3 fromPlayerToEntity = livingEntity.getEyePosition(1.0F).subtract(player.getEyePosition(1.0F));
            Vec3 direction = fromPlayerToEntity.lengthSqr() > 1.0E-4
                ? fromPlayerToEntity.normalize()
                : player.getLookAngle();

            double knockbackStrength = 1.8;
            // Only the horizontal part of the direction is used, scaled by 1.8, plus a fixed 0.5
            // lift; for example, a direction of (0.6, y, 0.8) adds about (1.08, 0.5, 1.44) to the
            // current velocity.
            livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().add(
                direction.x * knockbackStrength,
                0.5,
                direction.z * knockbackStrength
            ));
            // Without this flag the server would not push the new velocity to clients, and the
            // shove would not show until the next sync.
            livingEntity.hurtMarked = true;
        }
        
        if (heldItem.getItem() instanceof StunClubItem) {
            // Dead or dying targets get no stun, no effects and no extra damage.
            if (target instanceof LivingEntity livingEntity && !livingEntity.isDeadOrDying()) {
                if (!player.level().isClientSide()) {
                    // nextInt(31) returns 0 to 30, so the stun lasts 30 to 60 ticks inclusive.
                    int stunDuration = RANDOM.nextInt(31) + 30;
                    
                    // A red monkey that is already stunned skips this branch and is tested against
                    // the plain monkey branch below; an invincible one cancels the whole hit, so
                    // it gets no sound and no damage.
                    if (livingEntity instanceof com.callevan.apeescape.entity.RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
                        if (redMonkey.isInvincible()) {
                            event.setCanceled(true);
                            return;
                        }
                        // The first club hit on a calm red monkey only angers it; later hits count
                        // toward a stun, and a stun calms it again.
                        if (!redMonkey.isAngry()) {
                            redMonkey.setAngry(true);
                        } else {
                            if (redMonkey.recordStunHit()) {
                                redMonkey.setStunnedTimer(stunDuration);
                                redMonkey.setStunned(true);
                                redMonkey.setAngry(false);
                            }
                        }
                        player.level().playSound(null, redMonkey.getX(), redMonkey.getY(), redMonkey.getZ(), 
                            ModSounds.STUN.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, redMonkey.getSoundPitch());
                    } else if (livingEntity instanceof MonkeyEntity monkeyEntity) {
                        // recordStunHit decides whether this hit is the one that stuns; the stun
                        // sound plays on every hit either way.
                        if (monkeyEntity.recordStunHit()) {
                            monkeyEntity.setStunnedTimer(stunDuration);
                            monkeyEntity.setStunned(true);
                        }
                        player.level().playSound(null, monkeyEntity.getX(), monkeyEntity.getY(), monkeyEntity.getZ(), 
                            ModSounds.STUN.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, monkeyEntity.getSoundPitch());
                    }
                    
                    // Effect arguments are duration, amplifier, ambient, particles and icon: 60
                    // ticks (3 seconds) of slowness amplifier 10 plus weakness amplifier 0, with
                    // no particles but a visible icon.
                    if (!(livingEntity instanceof MonkeyEntity) && !(livingEntity instanceof Player)) {
                        livingEntity.addEffect(new MobEffectInstance(
                            MobEffects.SLOWNESS,
                            60,
                            10,
                            false,
                            false,
                            true
                        ));
                        livingEntity.addEffect(new MobEffectInstance(
                            MobEffects.WEAKNESS,
                            60,
                            0,
                            false,
                            false,
                            true
                        ));
                        // Stops the current path so a pathing mob halts at once instead of
                        // finishing its route at the slowed speed.
                        if (livingEntity instanceof PathfinderMob pathfinderMob) {
                            pathfinderMob.getNavigation().stop();
                        }
                    }
                }
                
                // Apply damage on the server
                if (player.level() instanceof ServerLevel serverLevel) {
                    // Adds a flat 1.0 damage credited to the player to every living target that
                    // gets this far, including players and monkeys stunned by this same hit.
                    DamageSources damageSources = serverLevel.damageSources();
                    livingEntity.hurtServer(serverLevel, damageSources.playerAttack(player), 1.0f);
                }
            }
        } else if (heldItem.getItem() instanceof TimeNetItem) {
            // A net swing never does vanilla damage to a monkey, stunned or not, because the
            // attack is always cancelled here.
            if (target instanceof MonkeyEntity monkeyEntity) {
                event.setCanceled(true);
                
                // Capture if stunned
                if (monkeyEntity.isStunned()) {
                    // Perform capture logic on server
                    if (monkeyEntity.level() instanceof ServerLevel serverLevel) {
                        // The position is read before the monkey is removed below, and it is
                        // reused for every drop, sound and particle burst, all placed at half the
                        // bounding-box height.
                        Vec3 pos = monkeyEntity.position();
                        double yOffset = monkeyEntity.getBbHeight() / 2.0f;
                        
                        // The monkey supplies its own capture drop list; empty stacks are skipped
                        // and each one is copied into a new item entity.
                        for (ItemStack drop : monkeyEntity.getCaptureDrops(player)) {
                            if (!drop.isEmpty()) {
                                ItemEntity itemEntity = new ItemEntity(
                                    serverLevel,
                                    pos.x, pos.y + yOffset, pos.z,
                                    drop.copy()
                                );
                                // nextDouble() minus 0.5 lies in [-0.5, 0.5), so each horizontal
                                // component is within ±0.05, with a steady 0.2 upward pop; the
                                // same scatter is used for every drop in this file.
                                itemEntity.setDeltaMovement(
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                    0.2,
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1
                                );
                                serverLevel.addFreshEntity(itemEntity);
                            }
                        }
                        
                        ItemStack heldItem2 = monkeyEntity.getMainHandItem();
                        // A black monkey's gun is excluded, so that item never drops from a
                        // capture; any other held item drops a copy 15% of the time.
                        boolean isBlackMonkeyGun = monkeyEntity instanceof BlackMonkeyEntity && !heldItem2.isEmpty() && heldItem2.getItem() == ModItems.GUN.get();
                        if (!heldItem2.isEmpty() && !isBlackMonkeyGun && serverLevel.random.nextFloat() < 0.15f) {
                            ItemEntity itemEntity = new ItemEntity(
                                serverLevel,
                                pos.x, pos.y + yOffset, pos.z,
                                heldItem2.copy()
                            );
                            itemEntity.setDeltaMovement(
                                (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                0.2,
                                (serverLevel.random.nextDouble() - 0.5) * 0.1
                            );
                            serverLevel.addFreshEntity(itemEntity);
                        }
                        
                        ItemStack headItem = monkeyEntity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
                        if (!headItem.isEmpty()) {
                            // Banana head or horns and Casi headphones each get their own 25%
                            // roll; any other head item never drops.
                            if ((headItem.is(ModItems.BANANA_HEAD.get()) ||
                                 headItem.is(ModItems.BANANA_HORNS.get())) &&
                                serverLevel.random.nextFloat() < 0.25f) {
                                ItemEntity itemEntity = new ItemEntity(
                                    serverLevel,
                                    pos.x, pos.y + yOffset, pos.z,
                                    headItem.copy()
                                );
                                itemEntity.setDeltaMovement(
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                    0.2,
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1
                                );
                                serverLevel.addFreshEntity(itemEntity);
                            } else if (headItem.is(ModItems.CASI_HEADPHONES.get())) {
                                if (serverLevel.random.nextFloat() < 0.25f) {
                                    ItemEntity itemEntity = new ItemEntity(
                                        serverLevel,
                                        pos.x, pos.y + yOffset, pos.z,
                                        headItem.copy()
                                    );
                                    itemEntity.setDeltaMovement(
                                        (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                        0.2,
                                        (serverLevel.random.nextDouble() - 0.5) * 0.1
                                    );
                                    serverLevel.addFreshEntity(itemEntity);
                                }
                            }
                        }
                        
                        // White Monkey drops extra rocket ammo
                        if (monkeyEntity instanceof WhiteMonkeyEntity && serverLevel.random.nextFloat() < 0.4f) {
                            ItemEntity rocketAmmoDrop = new ItemEntity(
                                serverLevel,
                                pos.x, pos.y + yOffset, pos.z,
                                new ItemStack(ModItems.ROCKET_AMMO.get(), 3)
                            );
                            rocketAmmoDrop.setDeltaMovement(
                                (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                0.2,
                                (serverLevel.random.nextDouble() - 0.5) * 0.1
                            );
                            serverLevel.addFreshEntity(rocketAmmoDrop);
                        }
                        
                        serverLevel.playSound(null, pos.x, pos.y + yOffset, pos.z, 
                            ModSounds.CAPTURE.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, monkeyEntity.getSoundPitch());
                        
                        // Client notification and progress counters need a server player; the
                        // capture itself, including drops and removal, happens for any player.
                        if (player instanceof ServerPlayer serverPlayer) {
                            // Send capture UI
                            MonkeyCapturePayload payload = new MonkeyCapturePayload(
                                monkeyEntity.getMonkeyName(),
                                monkeyEntity.getIconColor()
                            );
                            // Sends the monkey's name and icon color to the capturing player's
                            // client, which shows the capture display.
                            serverPlayer.connection.send(payload);
                            
                            // The combo count is raised before any mission counter is updated.
                            com.callevan.apeescape.util.ComboHelper.addCapture(serverPlayer);
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCaptured(serverPlayer);
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedTotal(serverPlayer);
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedVariant(serverPlayer, monkeyEntity.getIconColor());
                            
                            // Only the cave counter is gated by a check here; the Nether, biome
                            // and timer counters are called on every capture.
                            if (com.callevan.apeescape.mission.MissionManager.isInCave(serverPlayer)) {
                                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInCave(serverPlayer);
                            }
                            
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInNether(serverPlayer);
                            
                            // These three variants also count toward the imposter mission.
                            if (monkeyEntity instanceof com.callevan.apeescape.entity.CreeperMonkeyEntity
                                || monkeyEntity instanceof com.callevan.apeescape.entity.VillagerMonkeyEntity
                                || monkeyEntity instanceof com.callevan.apeescape.entity.PigMonkeyEntity) {
                                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedImposter(serverPlayer);
                            }
                            
                            if (monkeyEntity.isAlpha()) {
                                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedAlpha(serverPlayer);
                            }
                            
                            // A monkey that was never alerted during its life counts as a stealth
                            // capture.
                            if (!monkeyEntity.wasEverAlerted()) {
                                com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedStealth(serverPlayer);
                            }
                            
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedInBiome(serverPlayer);
                            com.callevan.apeescape.mission.MissionManager.onMonkeyCapturedForTimerMissions(serverPlayer);
                            
                            if (monkeyEntity instanceof com.callevan.apeescape.entity.PipotronEntity) {
                                // A Pipotron capture gives 25% of a protagonist level in XP, in
                                // addition to the experience orbs awarded below for any capturing
                                // player.
                                com.callevan.apeescape.mission.ProtagonistLevel.addXpPercent(serverPlayer, 25f);
                            }
                        }
                        
                        if (monkeyEntity instanceof PipotronEntity pipotronEntity) {
                            net.minecraft.world.entity.ExperienceOrb.award(serverLevel, pos, pipotronEntity.getExperienceReward(serverLevel, player));
                        }
                        
                        // Discarding the monkey removes it without a death, so no death loot or
                        // drop events follow; the capture drops above stand in for them.
                        monkeyEntity.remove(Entity.RemovalReason.DISCARDED);
                        
                        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                            pos.x, pos.y + yOffset, pos.z, 45, 0.4, 0.4, 0.4, 0.2);
                        serverLevel.sendParticles(ParticleTypes.SMALL_GUST, 
                            pos.x, pos.y + yOffset, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                } else if (!monkeyEntity.isStunned() && monkeyEntity.level() instanceof ServerLevel serverLevel) {
                    Vec3 pos = monkeyEntity.position();
                    double yOffset = monkeyEntity.getBbHeight() / 2.0f;
                    
                    player.getCooldowns().addCooldown(heldItem, 40);
                    
                    serverLevel.sendParticles(ParticleTypes.SMALL_GUST, 
                        pos.x, pos.y + yOffset, pos.z, 45, 0.4, 0.4, 0.4, 0.2);
                    
                    // The monkey's yaw becomes a forward unit vector: yaw 0 gives (0, 1), which
                    // faces +Z, and yaw 90 gives about (-1, 0); that is scaled to 0.5 horizontal
                    // with a 0.4 lift.
                    double yRad = Math.toRadians(monkeyEntity.getYRot());
                    double dx = -Math.sin(yRad);
                    double dz = Math.cos(yRad);
                    
                    double forwardForce = 0.5;
                    double upForce = 0.4;
                    
                    Vec3 jumpVelocity = new Vec3(dx * forwardForce, upForce, dz * forwardForce);
                    monkeyEntity.setDeltaMovement(monkeyEntity.getDeltaMovement().add(jumpVelocity));
                    // Flags the velocity for sync so clients see the leap.
                    monkeyEntity.hurtMarked = true;
                }
            } else {
                // Not a monkey - check for Animal Snatcher enchantment
                event.setCanceled(true);
                
                // Every path out of this branch sets the same 40-tick cooldown; only an animal hit
                // on the server, with a net carrying the Animal Snatcher enchantment, gets
                // captured.
                if (target instanceof Animal animal && player.level() instanceof ServerLevel serverLevel) {
                    // lookupOrThrow and getOrThrow throw if the registry or the enchantment key
                    // can't be resolved; any exception in the block ends in the catch, which only
                    // sets the cooldown.
                    try {
                        net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> enchRegistry = 
                            serverLevel.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                        var animalSnatcherEnchHolder = enchRegistry.getOrThrow(
                            com.callevan.apeescape.registry.ModEnchantments.ANIMAL_SNATCHER);
                        // Returns 0 when the net does not carry the enchantment, which sends
                        // control to the plain cooldown branch.
                        int enchantmentLevel = net.minecraft.world.item.enchantment.EnchantmentHelper.getTagEnchantmentLevel(
                            animalSnatcherEnchHolder, heldItem);
                        if (enchantmentLevel > 0) {
                            // Capture animal and drop spawn egg
                            Vec3 pos = animal.position();
                            double yOffset = animal.getBbHeight() * 0.5;
                            
                            // Create spawn egg
                            net.minecraft.world.item.SpawnEggItem spawnEggItem = 
                                net.minecraft.world.item.SpawnEggItem.byId(animal.getType());
                            // byId gives null for entity types without a spawn egg; the animal is
                            // still removed and the sound and particles still play, but no egg
                            // drops.
                            if (spawnEggItem != null) {
                                ItemEntity spawnEggEntity = new ItemEntity(
                                    serverLevel,
                                    pos.x, pos.y + yOffset, pos.z,
                                    new ItemStack(spawnEggItem)
                                );
                                spawnEggEntity.setDeltaMovement(
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1,
                                    0.2,
                                    (serverLevel.random.nextDouble() - 0.5) * 0.1
                                );
                                serverLevel.addFreshEntity(spawnEggEntity);
                            }
                            
                            // Sound effect
                            serverLevel.playSound(null, pos.x, pos.y + yOffset, pos.z, 
                                ModSounds.CAPTURE.get(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.2F);
                            
                            // Particles
                            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                                pos.x, pos.y + yOffset, pos.z, 20, 0.3, 0.3, 0.3, 0.1);
                            serverLevel.sendParticles(ParticleTypes.SMALL_GUST, 
                                pos.x, pos.y + yOffset, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
                            
                            // Remove the animal
                            animal.remove(Entity.RemovalReason.DISCARDED);
                            
                            // Apply cooldown
                            player.getCooldowns().addCooldown(heldItem, 40);
                        } else {
                            // No Animal Snatcher - just apply cooldown
                            player.getCooldowns().addCooldown(heldItem, 40);
                        }
                    } catch (Exception e) {
                        // Enchantment lookup failed, skip
                        player.getCooldowns().addCooldown(heldItem, 40);
                    }
                } else {
                    // Not an animal or not on the server - just apply cooldown
                    player.getCooldowns().addCooldown(heldItem, 40);
                }
            }
        }
    }
    
    /**
     * Scales explosion damage that is credited to a weak TNT entity; other explosions and other
     * damage pass through unchanged.
     */
    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            Entity directEntity = source.getEntity();
            if (directEntity instanceof WeakTntEntity weakTntEntity) {
                // A pipotchi bomb deals 0.95× damage to players and 1.14× to everything else, and
                // ordinary weak TNT deals 0.4×; 10 incoming damage becomes 9.5, 11.4 or 4.0.
                float multiplier;
                if (weakTntEntity.isPipotchiBomb()) {
                    multiplier = event.getEntity() instanceof Player ? 0.95f : 1.14f;
                } else {
                    multiplier = 0.4f;
                }
                event.setAmount(event.getAmount() * multiplier);
            }
        }
    }
    
    /**
     * Cancelling a fall event removes that landing's fall damage; each flag checked here is a
     * one-landing immunity.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        // Applies to any living entity, not just players; the flag is removed on the first fall
        // event, so only the landing right after the balloon drop is spared.
        if (event.getEntity().getPersistentData().getBoolean("DroppedFromBalloon").orElse(false)) {
            event.setCanceled(true);
            event.getEntity().getPersistentData().remove("DroppedFromBalloon");
        }
        
        if (event.getEntity() instanceof ServerPlayer player) {
            // An active Sky Flyer cancels the fall and turns its own flag off, so it protects only
            // one landing.
            if (SkyFlyerItem.isActive(player)) {
                event.setCanceled(true);
                player.getPersistentData().putBoolean("SkyFlyerActive", false);
            }
            
            // A stored game-time deadline where 0 means none: a landing before the deadline is
            // cancelled and the key removed, while a landing after it takes normal damage and
            // leaves the key in place.
            long fallImmunityEnd = player.getPersistentData().getLong("BananarangBoostFallImmunityEnd").orElse(0L);
            if (fallImmunityEnd > 0) {
                if (player.level().getGameTime() < fallImmunityEnd) {
                    event.setCanceled(true);
                    player.getPersistentData().remove("BananarangBoostFallImmunityEnd");
                }
            }
            
            // Check Electro-Magnet pull fall immunity
            long magnetFallImmunityEnd = player.getPersistentData().getLong("ElectroMagnetPullFallImmunityEnd").orElse(0L);
            // Same deadline rule as the bananarang boost, for the Electro-Magnet pull.
            if (magnetFallImmunityEnd > 0) {
                if (player.level().getGameTime() < magnetFallImmunityEnd) {
                    event.setCanceled(true);
                    player.getPersistentData().remove("ElectroMagnetPullFallImmunityEnd");
                }
            }
            
            // Check Yellow Pipotchi jump fall immunity
            long yellowJumpFallImmunityEnd = player.getPersistentData().getLong("apeescape_yellow_jump_fall_immunity_end").orElse(0L);
            // Same deadline rule again, for the yellow pipotchi jump; any one deadline that is
            // still open is enough to cancel the fall.
            if (yellowJumpFallImmunityEnd > 0) {
                if (player.level().getGameTime() < yellowJumpFallImmunityEnd) {
                    event.setCanceled(true);
                    player.getPersistentData().remove("apeescape_yellow_jump_fall_immunity_end");
                }
            }
        }
    }
    
    /**
     * A player with any hoop ticks left ignores knockback; on the client the event is left alone.
     */
    @SubscribeEvent
    public void onLivingKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            int hoopTicks = SuperHoopItem.getHoopTicks(player);
            if (hoopTicks > 0) {
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * Under the sky blue shorts buff, a mob can't start targeting a player who has stood still for
     * more than 2 ticks, unless that player was the last mob to hurt it.
     */
    @SubscribeEvent
    public void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget != null && newTarget instanceof ServerPlayer player) {
            long gameTime = player.level().getGameTime();
            // The cached buff check is keyed on the current game time.
            if (!PipotchiHelper.hasSkyBlueShortsBuffCached(player, gameTime)) {
                return;
            }
            LivingEntity attacker = event.getEntity();
            if (attacker.getLastHurtByMob() == player) {
                return;
            }
            long lastMoveTick = player.getPersistentData().getLong("apeescape_sky_blue_last_moved_gt").orElse(0L);
            // A stored 0 means no move was ever recorded, so targeting is allowed rather than
            // blocked.
            if (lastMoveTick == 0L) {
                return;
            }
            // With game time 1000, a last move at 998 (gap 2) allows the target, and one at 997
            // (gap 3) cancels it.
            if (gameTime - lastMoveTick <= 2L) {
                return;
            }
            event.setCanceled(true);
        }
    }
    
    /**
     * Runs after damage has actually been applied, so any hit that lands on a server player resets
     * that player's combo.
     */
    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        
        if (event.getEntity() instanceof ServerPlayer player) {
            ComboHelper.resetCombo(player);
        }
    }
    
    /**
     * Also listens to post-damage: when a server player with the red shorts buff is credited with
     * damage, it bursts particles on the victim, scaled by how much health the attacker is
     * missing; it only shows particles and changes no health.
     */
    @SubscribeEvent
    public void onRedPipotchiHit(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        
        Entity source = event.getSource().getEntity();
        if (source instanceof ServerPlayer attacker) {
            if (!PipotchiHelper.hasRedShortsBuff(attacker)) return;
            
            float missing = attacker.getMaxHealth() - attacker.getHealth();
            if (missing <= 0) return;
            
            // bonusHearts works out to missing health divided by 10, capped at 2; below 0.3,
            // meaning less than 3 missing health, no particles are sent.
            double heartsMissing = missing / 20.0;
            double bonusHearts = Math.min(2.0, heartsMissing * 2.0);
            if (bonusHearts < 0.3) return;
            
            if (!(attacker.level() instanceof ServerLevel serverLevel)) return;
            LivingEntity victim = event.getEntity();
            double x = victim.getX();
            double y = victim.getY() + victim.getBbHeight() * 0.5;
            double z = victim.getZ();
            
            int count;
            // Three tiers, with 6 more particles always added: for 5 missing health the bonus is
            // 0.5, giving 2+3=5 and 11 sent; for 10 missing it is 1.0, giving 4+7=11 and 17 sent;
            // at the cap of 2.0 it gives 8+16=24 and 30 sent.
            if (bonusHearts < 0.8) {
                count = 2 + (int)(bonusHearts * 6.0);
            } else if (bonusHearts < 1.5) {
                count = 4 + (int)(bonusHearts * 7.0);
            } else {
                count = 8 + (int)(bonusHearts * 8.0);
            }
            
            serverLevel.sendParticles(
                PipotchiHelper.RED_PIPOTCHI_HIT_DUST,
                x, y, z, count + 6, 0.35, 0.35, 0.35, 0.02
            );
        }
    }
    
    /**
     * A black monkey's gun never appears in its death drops, which matches the capture path, where
     * the same gun is excluded.
     */
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        if (event.getEntity() instanceof com.callevan.apeescape.entity.BlackMonkeyEntity) {
            event.getDrops().removeIf(drop -> 
                drop.getItem().is(com.callevan.apeescape.registry.ModItems.GUN.get()));
        }
    }
}
