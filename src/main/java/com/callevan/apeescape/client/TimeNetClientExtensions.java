/*
 * Supplies one shared client item extension whose only override hands back a single
 * TimeNetItemRenderer for custom item drawing.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.client.render.item.TimeNetItemRenderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class TimeNetClientExtensions implements IClientItemExtensions {
    public static final TimeNetClientExtensions INSTANCE = new TimeNetClientExtensions();

    /**
     * Built once with the singleton, so every caller shares this renderer.
     */
    private final TimeNetItemRenderer renderer = new TimeNetItemRenderer();

    private TimeNetClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return renderer;
    }
}
