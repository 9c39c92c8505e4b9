package com.callevan.apeescape.client.render;

import com.callevan.apeescape.entity.MonkeyEntity;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.world.item.ItemStack;

public class MonkeyRenderState extends ArmedEntityRenderState {
    // Custom monkey fields
    public boolean isAlerted = false;
    public boolean isEscaping = false;
    public boolean isStunned = false;
    public boolean isAngry = false;
    public boolean isPunching = false;
    public boolean isRocketing = false;
    public boolean isAlpha = false;
    public MonkeyEntity entity = null;
    public float partialTick = 0f; // Stored for layers that need interpolation

    // Equipment state - copies of renderable equipment (or EMPTY if slot should not render)
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
}
