/*
 * Client-only subscriber that answers NeoForge registration events. It binds the lab and Pipotchi
 * menu types to their screen constructors, and registers the mod's key mapping category along with
 * four key mappings.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.client.screen.LabScreen;
import com.callevan.apeescape.client.screen.PipotchiScreen;
import com.callevan.apeescape.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "apeescape", value = Dist.CLIENT)
public class ClientModEvents {

	@SubscribeEvent
	public static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(ModMenus.LAB_MENU.get(), LabScreen::new);
		event.register(ModMenus.PIPOTCHI_MENU.get(), PipotchiScreen::new);
	}

	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		event.registerCategory(ModKeyBindings.APE_ESCAPE);
		event.register(ModKeyBindings.PIPOTCHI_MENU);
		event.register(ModKeyBindings.PIPOTCHI_BIOME_NAV);
		event.register(ModKeyBindings.PIPOTCHI_EXTRA_ABILITY);
		event.register(ModKeyBindings.MISSION_TRACKER);
	}

}
