// Stand-in for NeoForge's RegisterItemDecorationsEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends net.neoforged.bus.api.Event implements IModBusEvent {
    private final Map<Item, List<IItemDecorator>> decorators;

    public RegisterItemDecorationsEvent(Map<Item, List<IItemDecorator>> decorators) { this.decorators = decorators; }

    public void register(ItemLike itemLike, IItemDecorator decorator) { decorators.computeIfAbsent(itemLike.asItem(), i -> new ArrayList<>()).add(decorator); }
}
