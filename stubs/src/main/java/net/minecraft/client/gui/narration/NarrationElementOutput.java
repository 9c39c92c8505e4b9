// Stand-in for Minecraft 1.21.11's NarrationElementOutput: nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
