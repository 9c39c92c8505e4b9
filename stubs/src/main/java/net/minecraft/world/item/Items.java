// Stand-in for Minecraft 1.21.11's Items: only the vanilla items this mod uses, registered under minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Every item here is a plain Item with only the properties shown, so most vanilla stack sizes,
 * durabilities and rarities are not matched.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432).equippable(EquipmentSlot.CHEST));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item BRUSH = register("brush", new Item.Properties());
    public static final Item BUNDLE = register("bundle", new Item.Properties());
    /**
     * Cake, carved pumpkin, end rod, lantern, lightning rod and TNT are plain items here, not
     * block items, so using them places nothing and Item.byBlock does not find them.
     */
    public static final Item CAKE = register("cake", new Item.Properties());
    public static final Item CARROT_ON_A_STICK = register("carrot_on_a_stick", new Item.Properties());
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new Item.Properties());
    public static final Item COD = register("cod", new Item.Properties());
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item COOKIE = register("cookie", new Item.Properties());
    public static final Item COPPER_NUGGET = register("copper_nugget", new Item.Properties());
    public static final Item END_ROD = register("end_rod", new Item.Properties());
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item GREEN_DYE = register("green_dye", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item LANTERN = register("lantern", new Item.Properties());
    public static final Item LIGHTNING_ROD = register("lightning_rod", new Item.Properties());
    public static final Item MAP = register("map", new Item.Properties());
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item PUFFERFISH = register("pufferfish", new Item.Properties());
    public static final Item RED_DYE = register("red_dye", new Item.Properties());
    public static final Item SALMON = register("salmon", new Item.Properties());
    public static final Item SPYGLASS = register("spyglass", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    /**
     * These tools stack to 64 with no durability here; in Minecraft the stone pickaxe, stone
     * shovel and wooden hoe stack to one and wear down.
     */
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item.Properties());
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item.Properties());
    public static final Item TNT = register("tnt", new Item.Properties());
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties());
    public static final Item WOODEN_HOE = register("wooden_hoe", new Item.Properties());

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }
}
