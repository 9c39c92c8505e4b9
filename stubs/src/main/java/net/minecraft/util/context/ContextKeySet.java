// Stand-in for Minecraft 1.21.11's ContextKeySet: the keys a loot context must have.
package net.minecraft.util.context;

import java.util.Set;

public record ContextKeySet(Set<ContextKey<?>> required) {}
