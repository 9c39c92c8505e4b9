// Stand-in for Minecraft 1.21.11's ArmedEntityRenderState: the items in the right and left hand.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();

    /** The main hand is the right arm (no left-handed mobs in the stand-in). */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state, ItemModelResolver resolver, float partialTick) {
        // Minecraft checks the main arm here; this stub never does.
        resolver.updateForLiving(state.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        resolver.updateForLiving(state.leftHandItemState, entity.getOffhandItem(), ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
    }
}
