/*
 * Lets block model rotation objects give signed x, y and z values in place of an axis name and
 * angle, by injecting at the head of the element deserializer's axis and angle readers. The
 * largest absolute value picks the axis, and its signed value becomes the angle. Both readers
 * break ties in the order X, then Y, then Z, so they always agree.
 */
package com.callevan.apeescape.mixin;

import com.google.gson.JsonObject;

import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.renderer.block.model.BlockElement$Deserializer")
public class BlockElementDeserializerMixin {
    @Inject(method = "getAxis", at = @At("HEAD"), cancellable = true)
    private void apeescape$handleEulerAxis(JsonObject rot, CallbackInfoReturnable<Direction.Axis> cir) {
        // With an explicit axis key, returning without setting a value lets the original reader
        // run.
        if (rot.has("axis")) return;

        float x = GsonHelper.getAsFloat(rot, "x", 0.0f);
        float y = GsonHelper.getAsFloat(rot, "y", 0.0f);
        float z = GsonHelper.getAsFloat(rot, "z", 0.0f);

        float absX = Math.abs(x);
        float absY = Math.abs(y);
        float absZ = Math.abs(z);

        Direction.Axis axis;
        // Ties favor X, then Y: x=0, y=-45, z=45 picks Y.
        if (absX >= absY && absX >= absZ) {
            axis = Direction.Axis.X;
        } else if (absY >= absZ) {
            axis = Direction.Axis.Y;
        } else {
            axis = Direction.Axis.Z;
        }
        cir.setReturnValue(axis);
    }

    @Inject(method = "getAngle", at = @At("HEAD"), cancellable = true)
    private void apeescape$handleFlexibleAngle(JsonObject rot, CallbackInfoReturnable<Float> cir) {
        if (rot.has("angle")) {
            cir.setReturnValue(GsonHelper.getAsFloat(rot, "angle"));
            return;
        }

        float x = GsonHelper.getAsFloat(rot, "x", 0.0f);
        float y = GsonHelper.getAsFloat(rot, "y", 0.0f);
        float z = GsonHelper.getAsFloat(rot, "z", 0.0f);

        float absX = Math.abs(x);
        float absY = Math.abs(y);
        float absZ = Math.abs(z);

        float angle;
        if (absX >= absY && absX >= absZ) {
            // The sign is kept. Missing keys read as 0, so an object with none of them gives angle
            // 0 on axis X.
            angle = x;
        } else if (absY >= absZ) {
            angle = y;
        } else {
            angle = z;
        }
        cir.setReturnValue(angle);
    }
}
