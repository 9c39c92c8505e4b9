// Stand-in for Mixin's Mixin: only the members this mod uses.
package org.spongepowered.asm.mixin;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
public @interface Mixin {
    Class<?>[] value() default {};

    String[] targets() default {};
}
