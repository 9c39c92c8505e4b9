// Stand-in for Minecraft 1.21.11's DamageTypes: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");
    ResourceKey<DamageType> EXPLOSION = register("explosion");
    ResourceKey<DamageType> THROWN = register("thrown");

    private static ResourceKey<DamageType> register(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    /** The vanilla types above, as Minecraft's bootstrap and data give them (EXPLOSION is in IS_EXPLOSION). */
    static Registry<DamageType> bootstrap(Registry<DamageType> registry) {
        Registry.register(registry, GENERIC.identifier(), new DamageType("generic", 0.0F));
        Registry.register(registry, MOB_ATTACK.identifier(), new DamageType("mob", 0.1F));
        Registry.register(registry, PLAYER_ATTACK.identifier(), new DamageType("player", 0.1F));
        Registry.register(registry, THROWN.identifier(), new DamageType("thrown", 0.1F));
        // The types carry no damage scaling, so EXPLOSION lacks the always-scale setting Minecraft
        // gives it.
        DamageTypeTags.IS_EXPLOSION.add(Registry.register(registry, EXPLOSION.identifier(), new DamageType("explosion", 0.1F)));
        return registry;
    }
}
