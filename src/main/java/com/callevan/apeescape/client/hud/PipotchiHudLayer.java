package com.callevan.apeescape.client.hud;

import com.callevan.apeescape.Config;
import com.callevan.apeescape.entity.PipotchiEntity;

import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * HUD layer that shows Pipotchi status - blinking normal icon or tired icon
 * with cooldown when tired.
 */
public final class PipotchiHudLayer {
    private PipotchiHudLayer() {}

    private static final Identifier PIPOTCHI_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/pipotchi.png");
    private static final Identifier PIPOTCHI_TIRED_ICON = Identifier.fromNamespaceAndPath("apeescape", "textures/gui/icons/pipotchi_tired.png");
    private static final int ICON_SIZE = 28;

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (mc.screen != null) return; // don't draw over GUI

        // Find the player's Pipotchi nearby
        Player player = mc.player;
        AABB searchBox = player.getBoundingBox().inflate(32);
        
        // Take the first Pipotchi owned by this player and note whether it is holding us
        PipotchiEntity playerPipotchi = null;
        boolean isBeingHeld = false;
        for (var entity : player.level().getEntitiesOfClass(PipotchiEntity.class, searchBox)) {
            UUID ownerUUID = entity.getOwnerUUID();
            if (ownerUUID == null || !ownerUUID.equals(player.getUUID())) continue;
            
            playerPipotchi = entity;
            if (entity.isHoldingPlayer()) {
                isBeingHeld = true;
            }
            break;
        }
        
        // Only show if: being held (kidnapping), or the player's Pipotchi is tired
        if (!isBeingHeld && (playerPipotchi == null || !playerPipotchi.isTired())) {
            return;
        }
        
        // Determine which icon to show
        boolean isTired = playerPipotchi != null && playerPipotchi.isTired();
        // Held with low energy - blink normal <-> tired icons
        boolean isLowEnergyHold = isBeingHeld && playerPipotchi != null && playerPipotchi.isHoldLowEnergy();
        
        Identifier iconToUse;
        if (isTired) {
            // Defeated - always show tired icon
            iconToUse = PIPOTCHI_TIRED_ICON;
        } else if (isLowEnergyHold) {
            // Kidnapped with low energy - blink normal <-> tired icon
            double tick = (player.tickCount + delta.getGameTimeDeltaTicks());
            int phase = ((int)(tick / 10.0)) % 2; // Change every 10 ticks (0.5 seconds)
            iconToUse = (phase == 0) ? PIPOTCHI_TIRED_ICON : PIPOTCHI_ICON;
        } else {
            // Normal kidnapping - show normal icon
            iconToUse = PIPOTCHI_ICON;
        }
        
        // Position from config
        int x = mc.getWindow().getGuiScaledWidth() - ICON_SIZE - Config.PIPOTCHI_STATUS_OFFSET_RIGHT.getAsInt();
        int y = Config.PIPOTCHI_STATUS_OFFSET_TOP.getAsInt();
        
        int color = 0xFFFFFFFF; // white
        
        if (isTired) {
            // Pulse effect when tired (alpha 0 to 1)
            float time = (player.tickCount + delta.getGameTimeDeltaTicks()) * 0.25f;
            float pulseAlpha = (float) (Math.sin(time) * 0.5 + 0.5);
            color = ARGB.white(pulseAlpha);
        }
        
        g.blit(RenderPipelines.GUI_TEXTURED, iconToUse, x, y, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, color);
        
        // Draw circular cooldown overlay when tired
        if (isTired && playerPipotchi != null) {
            int cooldownTicks = playerPipotchi.getCooldownTicks();
            int maxCooldown = playerPipotchi.getCooldownMax();
            if (cooldownTicks > 0 && maxCooldown > 0) {
                float progress = 1.0f - ((float)cooldownTicks / (float)maxCooldown); // 0 at start, 1 at end
                drawCircularCooldown(g, x, y, ICON_SIZE, progress);
            }
        }
    }
    
    /**
     * Draws a circular cooldown indicator around the icon.
     * The arc covers the remaining part of the cooldown, shrinking from a full
     * circle (progress 0) to nothing (progress 1).
     */
    private static void drawCircularCooldown(GuiGraphics g, int x, int y, int size, float progress) {
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        int radius = size / 2 + 3; // slightly larger than icon
        int thickness = 3;
        int color = 0xFFFFFFFF; // white
        
        // Draw the arc from the top clockwise
        int segments = 48;
        float startAngle = 270.0f; // Start from top
        float remainingAngle = (1.0f - progress) * 360.0f; // Remaining cooldown determines how far around we go
        
        for (int i = 0; i < segments; i++) {
            float angle1 = startAngle + (360.0f / segments) * i;
            float angle2 = startAngle + (360.0f / segments) * (i + 1);
            
            float segmentStart = (360.0f / segments) * i;
            float segmentEnd = (360.0f / segments) * (i + 1);
            
            if (segmentEnd <= remainingAngle) {
                // This segment is fully within the arc, draw it
                drawArcSegment(g, centerX, centerY, radius, angle1, angle2, thickness, color);
            } else if (segmentStart < remainingAngle) {
                // This segment is partially within the arc
                float partialEndAngle = startAngle + remainingAngle;
                drawArcSegment(g, centerX, centerY, radius, angle1, partialEndAngle, thickness, color);
                break;
            } else {
                // We've gone beyond the arc, stop drawing
                break;
            }
        }
    }
    
    /**
     * Draws a single arc segment as a small rectangle.
     */
    private static void drawArcSegment(GuiGraphics g, int centerX, int centerY, int radius, 
                                      float angle1Deg, float angle2Deg, int thickness, int color) {
        // Convert to radians (standard math angles)
        double angle1Rad = Math.toRadians(angle1Deg);
        double angle2Rad = Math.toRadians(angle2Deg);
        
        // Calculate middle angle for the rectangle
        double middleAngle = (angle1Rad + angle2Rad) / 2;
        
        // Calculate the point on the circle at the middle angle
        int rectCenterX = (int) (centerX + radius * Math.cos(middleAngle));
        int rectCenterY = (int) (centerY + radius * Math.sin(middleAngle));
        
        // Calculate perpendicular offset for thickness (tangent direction = angle + 90 degrees)
        double perpAngle = middleAngle + Math.PI / 2;
        double dx = Math.cos(perpAngle) * thickness;
        double dy = Math.sin(perpAngle) * thickness;
        
        int rectX = rectCenterX - (int) (Math.abs(dx) / 2);
        int rectY = rectCenterY - (int) (Math.abs(dy) / 2);
        
        // Draw a small filled rectangle at this arc position, at least 2px in each direction
        int rectWidth = Math.max(2, (int) Math.abs(dx));
        int rectHeight = Math.max(2, (int) Math.abs(dy));
        
        // Enlarge the smaller side by half the arc length to cover the space between segments
        double arcLength = Math.abs(angle2Rad - angle1Rad) * radius;
        if (Math.abs(dx) < Math.abs(dy)) {
            rectWidth = Math.max(rectWidth, (int) (arcLength / 2));
        } else {
            rectHeight = Math.max(rectHeight, (int) (arcLength / 2));
        }
        
        g.fill(rectX, rectY, rectX + rectWidth, rectY + rectHeight, color);
    }
}
