// Stand-in for Minecraft 1.21.11's EnumProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    /**
     * clazz is not kept here, whereas vanilla stores it as the property's value class.
     */
    private EnumProperty(String name, Class<T> clazz, List<T> values) { super(name); this.values = List.copyOf(values); }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) { return create(name, clazz, clazz.getEnumConstants()); }
    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz, T... values) { return new EnumProperty<>(name, clazz, List.of(values)); }
    @Override public List<T> getPossibleValues() { return values; }
}
