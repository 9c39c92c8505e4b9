// Stand-in for Minecraft 1.21.11's DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

/**
 * Keeps only msgId and exhaustion; Minecraft's record also has scaling and effects.
 */
public record DamageType(String msgId, float exhaustion) {
}
