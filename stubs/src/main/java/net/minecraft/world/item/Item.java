// Stand-in for Minecraft 1.21.11's Item: only the members this mod calls, extends or overrides (with plain defaults).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /** Default components, copied into each new stack. */
    final Map<DataComponentType<?>, Object> components;
    @Nullable private final ResourceKey<Item> id;

    /**
     * A missing id is accepted here, and the description id falls back to the registry key later;
     * Minecraft's constructor throws when the properties carry no id.
     */
    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.id = properties.id;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }
    @Override public Item asItem() { return this; }

    /** "item.namespace.path" from the properties' id, else from the registry. */
    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    // Hooks the mod overrides; plain defaults.
    /** An equippable item is swapped into its slot (one of the stack goes on; what was worn comes to the hand if the hand empties). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) return InteractionResult.PASS;
        ItemStack worn = player.getItemBySlot(equippable.slot());
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(equippable.slot(), stack.split(1));
        if (stack.isEmpty()) player.setItemInHand(hand, worn);
        return InteractionResult.SUCCESS;
    }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { return false; }
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {}
    /**
     * Always 0 here, even for a stack with a consumable component, whose use time Minecraft takes
     * from that component.
     */
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.NONE; }
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}
    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }
    public int getBarWidth(ItemStack stack) { return Mth.clamp(Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage()), 0, 13); }
    public int getBarColor(ItemStack stack) {
        float f = Math.max(0.0F, (stack.getMaxDamage() - stack.getDamageValue()) / (float) stack.getMaxDamage());
        return Mth.hsvToRgb(f / 3.0F, 1.0F, 1.0F);
    }
    // NeoForge item extension hooks.
    @Nullable public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItemSameComponents(oldStack, newStack);
    }

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : getClass().getSimpleName();
    }

    /** What the mod sets on an item; kept as default components (and a few flags). */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        ResourceKey<Item> id;
        EntityType<?> spawnEggType;

        /**
         * Only the stack size is preset here; Minecraft's properties also preset default
         * components such as rarity, lore and enchantments.
         */
        public Properties() { components.put(DataComponents.MAX_STACK_SIZE, 64); }

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }
        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }
        public Properties equippable(EquipmentSlot slot) { return component(DataComponents.EQUIPPABLE, new Equippable(slot)); }
        public Properties spawnEgg(EntityType<?> type) { spawnEggType = type; return this; }
        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }

    /** What a tooltip is built with. */
    public interface TooltipContext {
        @Nullable RegistryAccess registries();

        static TooltipContext of(RegistryAccess registries) { return () -> registries; }
    }
}
