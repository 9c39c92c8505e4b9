/*
 * Supplies one shared client item extension whose only override hands back a single
 * SlingbackItemRenderer for custom item drawing.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.client.render.item.SlingbackItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class SlingbackClientExtensions implements IClientItemExtensions {
    public static final SlingbackClientExtensions INSTANCE = new SlingbackClientExtensions();

    /**
     * Built once with the singleton, so its cached models are parsed at most once.
     */
    private final SlingbackItemRenderer renderer = new SlingbackItemRenderer();

    private SlingbackClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return renderer;
    }
}
