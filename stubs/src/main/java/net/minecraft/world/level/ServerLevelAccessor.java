// Stand-in for Minecraft 1.21.11's ServerLevelAccessor: only the members this mod calls (ServerLevel implements them).
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel getLevel();
    boolean isClientSide();
    int getBrightness(LightLayer layer, BlockPos pos);
    int getRawBrightness(BlockPos pos, int skyDarken);
    Player getNearestPlayer(double x, double y, double z, double distance, boolean excludeCreative);
    Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate);
}
