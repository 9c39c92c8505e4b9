/*
 * Monkey variant that throws weak TNT at players. Two paths call throwTntAt: a goal that fires
 * repeatedly while the monkey is escaping and sees a player within 10 blocks, and the cornered
 * response. Both share tntThrowCooldown, which tick counts down and throwTntAt checks and resets.
 * The 120-tick cooldown therefore limits throws whichever path asks. Drops are white shorts in the
 * parent's randomized count.
 */
package com.callevan.apeescape.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class WhiteMonkeyEntity extends MonkeyEntity {
    /**
     * Ticks left before another throw is allowed; 0 means ready.
     */
    protected int tntThrowCooldown = 0;
    protected static final int TNT_THROW_COOLDOWN = 120; // 6 seconds at 20 tps
    public WhiteMonkeyEntity(EntityType<? extends WhiteMonkeyEntity> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createWhiteAttributes() {
        return MonkeyEntity.createAttributes();
    }

    public static boolean checkWhiteMonkeySpawnRules(EntityType<? extends WhiteMonkeyEntity> type,
                                                     ServerLevelAccessor level, EntitySpawnReason reason,
                                                     BlockPos pos, RandomSource random) {
        return MonkeyEntity.checkMonkeySpawnRules(type, level, reason, pos, random);
    }

    @Override
    public net.minecraft.world.item.ItemStack getDropItem() {
        // Drop white shorts with randomized count
        return new net.minecraft.world.item.ItemStack(
            com.callevan.apeescape.registry.ModItems.WHITE_SHORTS.get(), getDropCount());
    }

    @Override
    protected void addVariantGoals() {
        // White monkeys can throw TNT at players when escaping or cornered
        this.goalSelector.addGoal(2, new MonkeyThrowTntGoal(this));
    }

    @Override
    protected void onCorneredBy(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 threatPos) {
        // When the cornered response is unavailable, neither the throw nor the parent's handling
        // runs.
        if (!canUseCorneredResponse()) return;
        if (player != null) {
            throwTntAt(player);
        }
        super.onCorneredBy(player, threatPos);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tntThrowCooldown > 0) {
            this.tntThrowCooldown--;
        }
    }

    // Inner goal class for throwing TNT
    protected static class MonkeyThrowTntGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final MonkeyEntity monkey;
        private net.minecraft.world.entity.player.Player targetPlayer;
        private int throwTimer = 0;
        private static final int THROW_INTERVAL = 40;
        private static final int INITIAL_THROW_DELAY = 20;

        public MonkeyThrowTntGoal(MonkeyEntity monkey) {
            this.monkey = monkey;
        }

        @Override
        public boolean canUse() {
            // Runs only while the monkey is escaping and not stunned, against the nearest player
            // within 10 blocks that it can see; that player is stored as the target.
            if (!monkey.isEscaping() || monkey.isStunned()) return false;
            
            net.minecraft.world.entity.player.Player player = monkey.level().getNearestPlayer(monkey, 10.0);
            if (player == null) return false;
            if (!monkey.getSensing().hasLineOfSight(player)) return false;
            
            this.targetPlayer = player;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Re-running canUse each tick drops the goal as soon as escape ends or sight is lost,
            // and retargets to whichever player is now nearest.
            return canUse();
        }

        @Override
        public void start() {
            // The first attempt comes after a 20-tick wait.
            this.throwTimer = INITIAL_THROW_DELAY;
        }

        @Override
        public void tick() {
            if (targetPlayer == null) return;
            
            monkey.getLookControl().setLookAt(targetPlayer, 30.0f, monkey.getMaxHeadXRot());
            
            if (throwTimer > 0) {
                throwTimer--;
            } else {
                // The throw happens only if the monkey is a WhiteMonkeyEntity. The timer resets to
                // 40 whether or not the throw succeeded, and throwTntAt still enforces the
                // 120-tick cooldown, so real throws are at least 120 ticks apart.
                if (monkey instanceof WhiteMonkeyEntity whiteMonkey) {
                    whiteMonkey.throwTntAt(targetPlayer);
                }
                throwTimer = THROW_INTERVAL;
            }
        }

        @Override
        public void stop() {
            targetPlayer = null;
            throwTimer = 0;
        }
    }

    // Actual method to throw the weak TNT entity
    protected void throwTntAt(net.minecraft.world.entity.player.Player target) {
        // On the client, or with cooldown left, this returns without throwing or changing the
        // cooldown.
        if (level().isClientSide() || this.tntThrowCooldown > 0) return;

        if (level() instanceof ServerLevel serverLevel) {
            // Spawn the weak TNT entity
            com.callevan.apeescape.entity.WeakTntEntity tntEntity = 
                new com.callevan.apeescape.entity.WeakTntEntity(
                    com.callevan.apeescape.registry.ModEntities.WEAK_TNT.get(), serverLevel);
            // The TNT starts at the monkey's eye height with a 40-tick fuse.
            tntEntity.setPos(this.getX(), this.getY() + this.getEyeHeight(), this.getZ());
            tntEntity.setFuse(40); // 2 seconds fuse
            
            // Calculate velocity towards target
            net.minecraft.world.phys.Vec3 toTarget = target.position()
                .add(0, target.getEyeHeight(), 0)
                .subtract(this.position().add(0, this.getEyeHeight(), 0));
            double distance = toTarget.length();
            // If the eye positions nearly coincide, the throw is abandoned before the entity is
            // added and the cooldown stays unset.
            if (distance < 0.1) return;
            
            net.minecraft.world.phys.Vec3 direction = toTarget.normalize();
            // Speed grows with distance and reaches the 1.2 cap at 36 blocks. For example, at 8
            // blocks it is 0.3 + 0.2 = 0.5, and then a 0.1 upward boost is added for an arc.
            double throwSpeed = 0.3 + (distance * 0.025);
            throwSpeed = Math.min(throwSpeed, 1.2);
            
            net.minecraft.world.phys.Vec3 velocity = direction.multiply(throwSpeed, throwSpeed, throwSpeed)
                .add(0, 0.1, 0);
            tntEntity.setDeltaMovement(velocity);
            
            serverLevel.addFreshEntity(tntEntity);
            // The cooldown is set only after the entity has been added.
            this.tntThrowCooldown = TNT_THROW_COOLDOWN;
        }
    }
}
