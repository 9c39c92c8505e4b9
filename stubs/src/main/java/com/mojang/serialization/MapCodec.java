// Stand-in for Mojang's MapCodec: reads and writes fields of a gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject json);
    public abstract A decode(JsonObject json);

    public static <A> MapCodec<A> of(BiConsumer<A, JsonObject> encoder, Function<JsonObject, A> decoder) {
        return new MapCodec<>() {
            public void encode(A value, JsonObject json) { encoder.accept(value, json); }
            public A decode(JsonObject json) { return decoder.apply(json); }
        };
    }
    public static <A> MapCodec<A> unit(A value) { return of((v, json) -> {}, json -> value); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
    public Codec<A> codec() {
        // A non-object input throws from getAsJsonObject here; Mojang's codec() reports an error
        // result instead.
        return Codec.of(v -> { JsonObject o = new JsonObject(); encode(v, o); return o; }, json -> decode(json.getAsJsonObject()));
    }
}
