// Stand-in for Minecraft 1.21.11's ClientMannequin: only the members this mod calls.
package net.minecraft.client.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ClientMannequin extends LivingEntity {
    public ClientMannequin(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
}
