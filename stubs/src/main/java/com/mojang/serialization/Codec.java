// Stand-in for Mojang's Codec: a small replacement that encodes to and decodes from gson JSON; decode throws on bad input.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    JsonElement encode(A value);
    A decode(JsonElement json);

    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            public JsonElement encode(A value) { return encoder.apply(value); }
            public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), json -> to.apply(decode(json)));
    }
    default Codec<List<A>> listOf() {
        return of(list -> { JsonArray a = new JsonArray(); list.forEach(v -> a.add(encode(v))); return a; },
                json -> { List<A> list = new ArrayList<>(); json.getAsJsonArray().forEach(e -> list.add(decode(e))); return list; });
    }
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, obj) -> obj.add(name, encode(v)), obj -> {
            // A missing key throws an IllegalArgumentException here, where Mojang's Codec returns
            // an error DataResult instead.
            if (!obj.has(name)) throw new IllegalArgumentException("No key " + name + " in " + obj);
            return decode(obj.get(name));
        });
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((v, obj) -> { if (!v.equals(defaultValue)) obj.add(name, encode(v)); },
                obj -> obj.has(name) ? decode(obj.get(name)) : defaultValue);
    }
}
