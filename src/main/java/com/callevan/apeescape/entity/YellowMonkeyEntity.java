/*
 * Monkey variant that throws banana peel items at players. A goal throws while the monkey is
 * escaping and sees a player within 16 blocks, and the cornered response forces a panic throw that
 * skips the normal cooldown. Both go through throwBananaAt, which checks and sets
 * bananaThrowCooldown, and tick counts that value down. Drops are yellow shorts in the parent's
 * randomized count.
 */
package com.callevan.apeescape.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class YellowMonkeyEntity extends MonkeyEntity {
    /**
     * Ticks until the next throw is allowed; 0 means ready.
     */
    protected int bananaThrowCooldown = 0;
    protected static final int BANANA_THROW_COOLDOWN = 120; // 6 seconds at 20 tps
    public YellowMonkeyEntity(EntityType<? extends YellowMonkeyEntity> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createYellowAttributes() {
        return MonkeyEntity.createAttributes();
    }

    @Override
    public net.minecraft.world.item.ItemStack getDropItem() {
        return new net.minecraft.world.item.ItemStack(
            com.callevan.apeescape.registry.ModItems.YELLOW_SHORTS.get(), getDropCount());
    }

    @Override
    protected void addVariantGoals() {
        // Yellow monkeys can throw bananas at players
        this.goalSelector.addGoal(2, new MonkeyThrowBananaGoal(this));
    }

    @Override
    protected void onCorneredBy(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.Vec3 threatPos) {
        // The player argument is not used here; the panic throw targets the nearest player within
        // 16 blocks instead.
        if (!canUseCorneredResponse()) return;
        // Yellow monkeys throw a banana peel at the nearest player when cornered
        dropPanicBananaPeel();
        super.onCorneredBy(player, threatPos);
    }

    /**
     * Clears the cooldown so throwBananaAt cannot refuse for that reason, then tells success from
     * refusal by whether it set the cooldown to exactly BANANA_THROW_COOLDOWN. A successful throw
     * leaves a shorter 60-tick cooldown, so 90 ticks remaining becomes 60. A refused throw
     * restores the old value.
     */
    protected void dropPanicBananaPeel() {
        net.minecraft.world.entity.player.Player player = level().getNearestPlayer(this, 16.0);
        if (player == null) return;

        // Temporarily bypass cooldown for panic throw
        int originalCooldown = this.bananaThrowCooldown;
        this.bananaThrowCooldown = 0;
        throwBananaAt(player);
        
        // If banana was thrown, set short cooldown to prevent spam
        if (this.bananaThrowCooldown == BANANA_THROW_COOLDOWN) {
            this.bananaThrowCooldown = 60; // 3 seconds
        } else {
            this.bananaThrowCooldown = originalCooldown;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.bananaThrowCooldown > 0) {
            this.bananaThrowCooldown--;
        }
    }

    // Inner goal class for throwing bananas
    protected static class MonkeyThrowBananaGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final MonkeyEntity monkey;
        private net.minecraft.world.entity.player.Player targetPlayer;
        private int throwTimer = 0;
        private static final int INITIAL_THROW_DELAY = 40; // 2 seconds
        private static final int THROW_INTERVAL = 40; // 2 seconds between throws

        public MonkeyThrowBananaGoal(MonkeyEntity monkey) {
            this.monkey = monkey;
        }

        @Override
        public boolean canUse() {
            // Same gate as the TNT goal but with a 16-block reach; the nearest visible player
            // becomes the target.
            if (!monkey.isEscaping() || monkey.isStunned()) return false;
            
            // Look for a player within 16 blocks
            net.minecraft.world.entity.player.Player player = monkey.level().getNearestPlayer(monkey, 16.0);
            if (player == null) return false;
            if (!monkey.getSensing().hasLineOfSight(player)) return false;
            
            this.targetPlayer = player;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Rechecking canUse each tick ends the goal when escape or sight ends, and follows the
            // nearest player.
            return canUse();
        }

        @Override
        public void start() {
            // A 40-tick wait comes before the first throw.
            this.throwTimer = INITIAL_THROW_DELAY;
        }

        @Override
        public void tick() {
            if (targetPlayer == null) return;
            
            // Look at the player
            monkey.getLookControl().setLookAt(targetPlayer, 30.0f, monkey.getMaxHeadXRot());
            
            if (throwTimer > 0) {
                throwTimer--;
            } else {
                // The throw happens only if the monkey is a YellowMonkeyEntity. The interval
                // resets even when the cooldown refused the throw, so throws are spaced by the
                // 120-tick cooldown rather than the 40-tick interval.
                if (monkey instanceof YellowMonkeyEntity yellowMonkey) {
                    yellowMonkey.throwBananaAt(targetPlayer);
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

    // Actual method to throw the banana
    protected void throwBananaAt(net.minecraft.world.entity.player.Player target) {
        // On the client, or with cooldown left, this returns with nothing spawned.
        if (level().isClientSide() || this.bananaThrowCooldown > 0) return;

        if (level() instanceof ServerLevel serverLevel) {
            // Spawn the banana peel item entity
            net.minecraft.world.item.ItemStack bananaStack = new net.minecraft.world.item.ItemStack(
                com.callevan.apeescape.registry.ModItems.BANANA_PEEL.get(), 1);
            net.minecraft.world.entity.item.ItemEntity bananaEntity = new net.minecraft.world.entity.item.ItemEntity(
                serverLevel, this.getX(), this.getY() + this.getEyeHeight(), this.getZ(), bananaStack);
            
            // Calculate velocity towards target
            net.minecraft.world.phys.Vec3 toTarget = target.position()
                .add(0, target.getEyeHeight(), 0)
                .subtract(this.position().add(0, this.getEyeHeight(), 0));
            double distance = toTarget.length();
            // A near-zero distance abandons the throw before the spawn and leaves the cooldown
            // unchanged, which is how dropPanicBananaPeel detects failure.
            if (distance < 0.1) return;
            
            net.minecraft.world.phys.Vec3 direction = toTarget.normalize();
            // For example, at 10 blocks the speed is 0.5 + 0.5 = 1.0; the 1.2 cap applies from 14
            // blocks on.
            double throwSpeed = 0.5 + (distance * 0.05); // Faster throw for farther targets
            throwSpeed = Math.min(throwSpeed, 1.2); // Cap at 1.2
            
            net.minecraft.world.phys.Vec3 velocity = direction.multiply(throwSpeed, throwSpeed, throwSpeed)
                .add(0, 0.05, 0); // Slight upward arc
            bananaEntity.setDeltaMovement(velocity);
            // The peel cannot be picked up for 20 ticks after spawning, and the monkey is recorded
            // as its thrower.
            bananaEntity.setPickUpDelay(20); // 1 second delay before can be picked up
            bananaEntity.setThrower(this); // Track who threw it
            
            serverLevel.addFreshEntity(bananaEntity);
            // Setting exactly BANANA_THROW_COOLDOWN here is the signal that dropPanicBananaPeel
            // checks.
            this.bananaThrowCooldown = BANANA_THROW_COOLDOWN;
        }
    }
}
