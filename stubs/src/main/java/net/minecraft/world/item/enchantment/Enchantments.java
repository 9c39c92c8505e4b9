// Stand-in for Minecraft 1.21.11's Enchantments: only the vanilla keys this mod looks up.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");

    private static ResourceKey<Enchantment> key(String name) { return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name)); }

    /** The vanilla enchantments above, as Minecraft's built-in data pack defines them. */
    public static Registry<Enchantment> bootstrap(Registry<Enchantment> registry) {
        register(registry, SHARPNESS, "#minecraft:enchantable/sharp_weapon", 5);
        register(registry, POWER, "#minecraft:enchantable/bow", 5);
        register(registry, QUICK_CHARGE, "#minecraft:enchantable/crossbow", 3);
        return registry;
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, String items, int maxLevel) {
        Registry.register(registry, key.identifier(), new Enchantment(Component.translatable("enchantment.minecraft." + key.identifier().getPath()), List.of(items), maxLevel));
    }
}
