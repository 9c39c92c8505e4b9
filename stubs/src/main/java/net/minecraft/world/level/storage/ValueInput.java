// Stand-in for Minecraft 1.21.11's ValueInput: only the members this mod calls (TagValueInput backs it).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean def);
    byte getByteOr(String key, byte def);
    int getIntOr(String key, int def);
    long getLongOr(String key, long def);
    String getStringOr(String key, String def);
    <T> Optional<T> read(String key, Codec<T> codec);
}
