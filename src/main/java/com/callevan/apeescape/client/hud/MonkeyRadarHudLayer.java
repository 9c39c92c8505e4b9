package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.client.MonkeyRadarTargeting;
import com.callevan.apeescape.item.MonkeyRadarItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * While the Monkey Radar is held: the radar's current target and its distance, above the hotbar,
 * red when close, green in range, white beyond.
 */
public final class MonkeyRadarHudLayer {

    private MonkeyRadarHudLayer() {
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;

        Player player = mc.player;
        if (!(player.getMainHandItem().getItem() instanceof MonkeyRadarItem) && !(player.getOffhandItem().getItem() instanceof MonkeyRadarItem)) return;

        MonkeyRadarTargeting.TargetResult target = MonkeyRadarTargeting.getTarget(player);
        // With no target position there is nothing to show. A position with no entity is labeled
        // Pipotchi.
        if (target.targetPosition() == null) return;

        Entity entity = target.targetEntity();
        String name = entity != null ? entity.getName().getString() : "Pipotchi";
        // A proximity of 1 or more gives red, above 0 gives green, and anything else gives white.
        int color = target.proximity() >= 1.0f ? 0xFFFF5555 : target.proximity() > 0.0f ? 0xFF55FF55 : 0xFFFFFFFF;
        // The distance is truncated, so 12.9 shows as 12m.
        String text = name + " - " + (int) target.distance() + "m";
        g.drawString(mc.font, text, (mc.getWindow().getGuiScaledWidth() - mc.font.width(text)) / 2, mc.getWindow().getGuiScaledHeight() - 84, color, true);
    }
}
