/*
 * Registers the codec for the ape chest global loot modifier in the apeescape namespace through a
 * deferred register. Calling register with the mod event bus is what makes the entry get created
 * during the registry events.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.loot.ApeChestLootModifier;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Registry for the mod's global loot modifiers. */
public final class ModLootModifiers {

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "apeescape");

    /**
     * The supplier only yields the codec after registration has run, so nothing should read it
     * earlier than that.
     */
    public static final Supplier<MapCodec<ApeChestLootModifier>> APE_CHEST_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("ape_chest_loot", () -> ApeChestLootModifier.CODEC);

    private ModLootModifiers() {}

    public static void register(IEventBus modEventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(modEventBus);
    }
}
