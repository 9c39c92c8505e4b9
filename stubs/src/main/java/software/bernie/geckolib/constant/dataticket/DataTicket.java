// Stand-in for GeckoLib's DataTicket: a typed key for render-state data (identity keys).
package software.bernie.geckolib.constant.dataticket;

public class DataTicket<D> {
    private final String id;

    private DataTicket(String id) { this.id = id; }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) { return new DataTicket<>(id); }

    @Override public String toString() { return id; }
}
