// Stand-in for GeckoLib's GeoItem: only the members this mod calls.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** The host calls this once per item on the client to get the item's renderer provider. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
