// Stand-in for Minecraft 1.21.11's Equippable component: the slot an item is worn in and its armour asset, if any.
package net.minecraft.world.item.equipment;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Optional<Identifier> assetId) {
    public Equippable(EquipmentSlot slot) { this(slot, Optional.empty()); }
}
