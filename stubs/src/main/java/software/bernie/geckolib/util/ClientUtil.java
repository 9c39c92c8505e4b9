// Stand-in for GeckoLib's ClientUtil: the client tick is the client level's game time.
package software.bernie.geckolib.util;

import net.minecraft.client.Minecraft;

public final class ClientUtil {
    public static double getCurrentTick() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? 0 : mc.level.getGameTime();
    }
}
