/*
 * Defines the mod's four key mappings as constants, all in one category built from the apeescape
 * namespace and path. Their default keys are P, N, Tab and the middle mouse button.
 */
package com.callevan.apeescape.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class ModKeyBindings {
	private ModKeyBindings() {}

	public static final KeyMapping.Category APE_ESCAPE = new KeyMapping.Category(
			Identifier.fromNamespaceAndPath("apeescape", "apeescape"));
	public static final KeyMapping PIPOTCHI_MENU = new KeyMapping("key.apeescape.pipotchi_menu", GLFW.GLFW_KEY_P, APE_ESCAPE);
	public static final KeyMapping PIPOTCHI_BIOME_NAV = new KeyMapping("key.apeescape.pipotchi_biome_nav", GLFW.GLFW_KEY_N, APE_ESCAPE);
	/**
	 * The other mappings use the keyboard form of the constructor. This one passes the mouse input
	 * type, so the button code is read as a mouse button.
	 */
	public static final KeyMapping PIPOTCHI_EXTRA_ABILITY = new KeyMapping(
			"key.apeescape.pipotchi_extra_ability",
			InputConstants.Type.MOUSE,
			GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
			APE_ESCAPE
	);
	public static final KeyMapping MISSION_TRACKER = new KeyMapping(
			"key.apeescape.mission_tracker",
			GLFW.GLFW_KEY_TAB,
			APE_ESCAPE
	);
}
