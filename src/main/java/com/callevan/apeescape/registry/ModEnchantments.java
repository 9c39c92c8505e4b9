/*
 * Builds seven resource keys that name enchantments in the "apeescape" namespace. Nothing here
 * creates or registers an enchantment: enchantments are data-driven, so each key is only an
 * identifier. At runtime the matching enchantment must be looked up through the registry access of
 * a level or server, and that lookup succeeds only if an enchantment with the same id has been
 * loaded.
 */
package com.callevan.apeescape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantments {
    /**
     * A key matches only when both the registry and the namespace and path agree exactly, so these
     * paths must stay identical to the ids the enchantment data is loaded under.
     */
    public static final ResourceKey<Enchantment> ANIMAL_SNATCHER = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "animal_snatcher")
    );

    public static final ResourceKey<Enchantment> GUARDIANS_NIGHTMARE = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "guardians_nightmare")
    );

    public static final ResourceKey<Enchantment> STINKIER_ODOR = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "stinkier_odor")
    );

    public static final ResourceKey<Enchantment> MUCH_STINKIER_ODOR = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "much_stinkier_odor")
    );

    public static final ResourceKey<Enchantment> WALL_CRUSHER = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "wall_crusher")
    );

    public static final ResourceKey<Enchantment> PEEL_PLOW = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "peel_plow")
    );

    /**
     * Like every other key here, this one holds no enchantment itself, so it can be created and
     * compared before any world is loaded.
     */
    public static final ResourceKey<Enchantment> NON_SLIP_SLIPPERS = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("apeescape", "non_slip_slippers")
    );
}
