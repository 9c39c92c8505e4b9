/*
 * Makes the Monkey Radar a GeckoLib-animated item that stacks to one. GeckoLib asks the item for a
 * render provider, which builds one MonkeyRadarItemRenderer on its first request and reuses it
 * afterwards. No animation controllers are registered, and the animatable cache created with the
 * item is what getAnimatableInstanceCache returns.
 */
package com.callevan.apeescape.item;

import com.callevan.apeescape.client.render.item.MonkeyRadarItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Monkey Radar gadget. Its use and attack presses cycle the radar target
 * (MonkeyRadarInputHandler, MonkeyRadarTargeting), so the item itself does nothing on use or attack.
 */
public class MonkeyRadarItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MonkeyRadarItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private MonkeyRadarItemRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                // The renderer is built on the first request rather than in createGeoRenderer, so
                // it exists only once something asks to render the item; every later call returns
                // that same instance.
                if (this.renderer == null) this.renderer = new MonkeyRadarItemRenderer();
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Animated procedurally by MonkeyRadarItemRenderer
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
