// Stand-in for Minecraft 1.21.11's EntityDataAccessor: only the members this mod calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
