/*
 * Registers the lab and Pipotchi menu types in the apeescape namespace through a deferred register
 * that register attaches to the mod event bus. On the client, each menu type rebuilds its menu
 * through that menu class's fromNetwork factory.
 */
package com.callevan.apeescape.registry;

import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.menu.PipotchiMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "apeescape");

    /**
     * The cast selects NeoForge's factory form, which also receives the extra data buffer sent
     * with the menu opening, not just the window id and inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LabMenu>> LAB_MENU = MENUS.register(
            "lab_menu",
            () -> new MenuType<>((IContainerFactory<LabMenu>) LabMenu::fromNetwork, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<PipotchiMenu>> PIPOTCHI_MENU = MENUS.register(
            "pipotchi_menu",
            () -> new MenuType<>((IContainerFactory<PipotchiMenu>) PipotchiMenu::fromNetwork, FeatureFlags.DEFAULT_FLAGS));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
