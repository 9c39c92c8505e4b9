/*
 * Chargeable punch gadget built on vanilla item use. Holding use calls onUseTick every tick, which
 * writes a charge fraction into the stack's custom data. releaseUsing clears that charge and, for
 * a server player who held use for at least FULL_CHARGE_TICKS, records the punch time. It then
 * stuns monkeys in a box ahead of the player and, with Wall Crusher, breaks the first block within
 * reach along the player's look. The client reads both stored values through getChargeFraction and
 * getPunchTick to animate the GeckoLib model, which has no animation controllers of its own.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.client.render.item.MegaPunchItemRenderer;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.registry.ModEnchantments;
import com.callevan.apeescape.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Mega Punch gadget: hold use to charge, release a full charge to punch.
 * The punch sends a short shockwave ahead of the player that stuns the monkeys in it;
 * with Wall Crusher it also breaks the block the player faces within reach.
 * Charge and punch time live in the stack's custom data so the client can animate them.
 */
public class MegaPunchItem extends Item implements GeoItem {
    /**
     * Custom data keys shared by the writers here and the static readers the client uses.
     */
    private static final String NBT_CHARGE = "MegaPunchCharge";
    private static final String NBT_PUNCH_TICK = "MegaPunchTick";
    /**
     * 72000 ticks is an hour at 20 ticks per second, so use lasts until release, and the ticks
     * held are always USE_DURATION minus the remaining time.
     */
    private static final int USE_DURATION = 72000;
    /**
     * 20 ticks, one second, to reach full charge.
     */
    private static final int FULL_CHARGE_TICKS = 20;
    /**
     * All three distances are in blocks: the shockwave's length along the look, its margin on
     * every side, and the Wall Crusher ray's length.
     */
    private static final double SHOCKWAVE_RANGE = 4.0;
    private static final double SHOCKWAVE_WIDTH = 1.5;
    private static final double WALL_CRUSHER_REACH = 4.5;
    /**
     * 60 ticks, three seconds of stun.
     */
    private static final int STUN_TICKS = 60;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MegaPunchItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    /** Charge of the current wind-up, 0 to 1 (0 when not charging). */
    public static float getChargeFraction(ItemStack stack) {
        // copyTag reads from a copy of the tag, so this never changes the stack; a stack without
        // the key reads 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getFloatOr(NBT_CHARGE, 0f);
    }

    /** Game time of the last punch, negative when the stack never punched. */
    public static long getPunchTick(ItemStack stack) {
        // -1 is the value returned when no punch time has been stored.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLongOr(NBT_PUNCH_TICK, -1L);
    }

    private static void setChargeFraction(ItemStack stack, float charge) {
        // Writes the value back into the stack's CUSTOM_DATA component; this runs every tick the
        // item is in use.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, (CompoundTag tag) -> tag.putFloat(NBT_CHARGE, charge));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        int used = this.getUseDuration(stack, entity) - remainingUseDuration;
        // For example, 71990 remaining means 10 ticks used, so the charge is 10 / 20 = 0.5; at 25
        // ticks used, the value 1.25 is clamped to 1.
        setChargeFraction(stack, Math.min(1f, (float) used / FULL_CHARGE_TICKS));
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // The charge is cleared on every release, short or full and on either side, so the wind-up
        // display always ends.
        setChargeFraction(stack, 0f);
        // Client calls, non-player users and releases under 20 ticks all stop here without
        // punching, and still return true.
        if (!(entity instanceof ServerPlayer player) || this.getUseDuration(stack, entity) - timeLeft < FULL_CHARGE_TICKS) {
            return true;
        }
        long now = level.getGameTime();
        // Stored as game time so the client can work out how long ago the punch happened.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, (CompoundTag tag) -> tag.putLong(NBT_PUNCH_TICK, now));

        // Shockwave: monkeys in a short box ahead of the player (never those behind)
        Vec3 look = player.getLookAngle();
        // expandTowards stretches the player's box 4 blocks along the look, and inflate then grows
        // it by 1.5 on every side, so the box also reaches a little behind and to the sides of the
        // player; the dot test below removes the monkeys behind.
        for (MonkeyEntity monkey : level.getEntitiesOfClass(MonkeyEntity.class,
                player.getBoundingBox().expandTowards(look.scale(SHOCKWAVE_RANGE)).inflate(SHOCKWAVE_WIDTH))) {
            // A dot product at or below 0 means the monkey's position is level with or behind the
            // player along the look. For example, looking along +X, a monkey 1 block toward -X
            // gives -1 and is skipped.
            if (!monkey.isAlive() || monkey.position().subtract(player.position()).dot(look) <= 0) continue;
            if (stun(monkey)) {
                // Only a successful stun is reported to MissionManager.
                MissionManager.onMegaPunchStun(player, monkey.getId());
            }
            // The stun sound plays for every live monkey in front, even one that was only angered
            // or not stunned.
            level.playSound(null, monkey.getX(), monkey.getY(), monkey.getZ(),
                    ModSounds.STUN.get(), SoundSource.NEUTRAL, 1.0F, monkey.getSoundPitch());
        }

        // Any enchantment entry whose key is WALL_CRUSHER turns the block break on, whatever its
        // level.
        boolean wallCrusher = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet().stream()
                .anyMatch(e -> e.getKey().is(ModEnchantments.WALL_CRUSHER));
        if (wallCrusher) {
            Vec3 eye = player.getEyePosition();
            // The ray runs from the eyes for 4.5 blocks against block outline shapes and passes
            // through fluids.
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(WALL_CRUSHER_REACH)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            BlockPos pos = hit.getBlockPos();
            // A miss still carries a block position, hence the type check; a negative destroy
            // speed marks a block that cannot be broken, which is skipped, and destroyBlock is
            // called with drops enabled.
            if (hit.getType() == HitResult.Type.BLOCK && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0) {
                level.destroyBlock(pos, true);
            }
        }
        return true;
    }

    /** Stuns a monkey the way the Stun Club's hit does; true when the monkey got stunned. */
    private static boolean stun(MonkeyEntity monkey) {
        // A red monkey that is not stunned needs two hits: invincibility blocks both, the first
        // hit only angers it, and a later hit must also pass recordStunHit. A red monkey that is
        // already stunned takes the same path as any other monkey.
        if (monkey instanceof RedMonkeyEntity redMonkey && !redMonkey.isStunned()) {
            if (redMonkey.isInvincible()) return false;
            if (!redMonkey.isAngry()) {
                redMonkey.setAngry(true); // the first hit only angers a red monkey
                return false;
            }
            if (!redMonkey.recordStunHit()) return false;
            // Anger is cleared only once the stun goes through.
            redMonkey.setAngry(false);
        } else if (!monkey.recordStunHit()) {
            return false;
        }
        // The timer is set before the flag, so the monkey is never flagged stunned while its timer
        // still holds an old value.
        monkey.setStunnedTimer(STUN_TICKS);
        monkey.setStunned(true);
        return true;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is created the first time it is asked for and then reused.
        consumer.accept(new GeoRenderProvider() {
            private MegaPunchItemRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                if (this.renderer == null) this.renderer = new MegaPunchItemRenderer();
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Animated procedurally by MegaPunchItemRenderer
    }

    /**
     * Returns the one cache created for this item instance.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
