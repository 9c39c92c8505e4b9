// Stand-in for Mixin's At: only the members this mod uses.
package org.spongepowered.asm.mixin.injection;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
public @interface At {
    String value();
}
