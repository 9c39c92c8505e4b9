// Stand-in for Minecraft 1.21.11's ItemModelResolver: fills an ItemStackRenderState with the stack and display context.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) { update(state, stack, context); }
    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Entity entity) { update(state, stack, context); }

    /**
     * Keeps a stack copy, not Minecraft's resolved model layers; the entity is ignored.
     */
    private static void update(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context) {
        state.displayContext = context;
        state.stack = stack.copy();
    }
}
