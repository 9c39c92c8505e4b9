// Stand-in for Minecraft 1.21.11's ClientInput: a type only (the mod reflects over its float fields; 1.21.11 has none).
package net.minecraft.client.player;

public class ClientInput {
}
