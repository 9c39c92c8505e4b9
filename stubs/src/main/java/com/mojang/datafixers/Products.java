// Stand-in for Mojang's Products: groups of record-codec fields (only the arities this mod uses).
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function8;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder.Instance;
import java.util.function.Function;

public interface Products {
    @SuppressWarnings("unchecked")
    record P1<F, T1>(RecordCodecBuilder<?, T1> f1) {
        public <T2, T3, T4, T5, T6, T7, T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(P7<F, T2, T3, T4, T5, T6, T7, T8> p) {
            return new P8<>(f1, p.f1(), p.f2(), p.f3(), p.f4(), p.f5(), p.f6(), p.f7());
        }
        /**
         * The instance argument is ignored and the builder comes straight from
         * RecordCodecBuilder.build, where Mojang's apply goes through that instance.
         */
        public <O> RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> factory) {
            return RecordCodecBuilder.build(v -> factory.apply((T1) v[0]), f1);
        }
    }

    /**
     * Unlike Mojang's P7, this one has no apply and only feeds P1.and.
     */
    record P7<F, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<?, T1> f1, RecordCodecBuilder<?, T2> f2, RecordCodecBuilder<?, T3> f3,
            RecordCodecBuilder<?, T4> f4, RecordCodecBuilder<?, T5> f5, RecordCodecBuilder<?, T6> f6, RecordCodecBuilder<?, T7> f7) {}

    @SuppressWarnings("unchecked")
    record P8<F, T1, T2, T3, T4, T5, T6, T7, T8>(RecordCodecBuilder<?, T1> f1, RecordCodecBuilder<?, T2> f2, RecordCodecBuilder<?, T3> f3,
            RecordCodecBuilder<?, T4> f4, RecordCodecBuilder<?, T5> f5, RecordCodecBuilder<?, T6> f6, RecordCodecBuilder<?, T7> f7,
            RecordCodecBuilder<?, T8> f8) {
        public <O> RecordCodecBuilder<O, O> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> factory) {
            return RecordCodecBuilder.build(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]),
                    f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }
}
