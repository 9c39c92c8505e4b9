// Stand-in for Mojang's RecordCodecBuilder: one field of a record codec (its MapCodec and getter), and mapCodec to join them.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) { this.codec = codec; this.getter = getter; }

    F decode(JsonObject json) { return codec.decode(json); }
    void encode(O value, JsonObject json) { codec.encode(getter.apply(value), json); }

    /** Phantom type marking a builder for records of type O. */
    public interface Mu<O> {}

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Groups fields; {@code Products.Pn.apply} turns a group into the record's builder. */
    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> f1) { return new Products.P1<>(f1); }
        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<Mu<O>, T1, T2, T3, T4, T5, T6, T7> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new Products.P7<>(f1, f2, f3, f4, f5, f6, f7);
        }
    }

    /** The record builder made from its fields: decodes every field then builds; encodes every field through its getter. */
    @SuppressWarnings("unchecked")
    public static <O> RecordCodecBuilder<O, O> build(Function<Object[], O> factory, RecordCodecBuilder<?, ?>... fields) {
        MapCodec<O> codec = MapCodec.of((value, json) -> {
            for (RecordCodecBuilder<?, ?> f : fields) ((RecordCodecBuilder<O, ?>) f).encode(value, json);
        }, json -> {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) values[i] = fields[i].decode(json);
            return factory.apply(values);
        });
        return new RecordCodecBuilder<>(codec, Function.identity());
    }
}
