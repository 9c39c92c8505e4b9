/*
 * Replaces NeoForge's configuration section screen so that nested sections open as this same
 * subclass and ranged integer entries become sliders. After each frame it draws a HUD layout
 * preview on top, using the current key path. Child screens are built lazily and cached per key in
 * sectionCache, so reopening a section reuses its screen.
 */
package com.callevan.apeescape.client;

import com.callevan.apeescape.client.hud.HudLayoutConfigPreview;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Custom configuration section screen that uses sliders for ranged integers and draws the HUD layout preview over the screen.
 */
public final class ApeEscapeConfigurationSectionScreen extends ConfigurationScreen.ConfigurationSectionScreen {

	/**
	 * The label key wraps the inner text of a row or button, and the fallback key supplies button
	 * text when the mod defines no section-specific ".button" translation.
	 */
	private static final String NEOFORGE_SECTION_LABEL = "neoforge.configuration.uitext.section";
	private static final String NEOFORGE_SECTION_BUTTON_FALLBACK = "neoforge.configuration.uitext.sectiontext";

	public ApeEscapeConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
		super(parent, type, modConfig, title);
	}

	/**
	 * Used for nested sections: createSection passes the shared context and this screen as the
	 * parent.
	 */
	public ApeEscapeConfigurationSectionScreen(
			Context parentContext,
			Screen parent,
			Map<String, Object> valueSpecs,
			String key,
			Set<? extends UnmodifiableConfig.Entry> entrySet,
			Component title) {
		super(parentContext, parent, valueSpecs, key, entrySet, title);
	}

	@Override
	protected @Nullable Element createSection(String key, UnmodifiableConfig subconfig, UnmodifiableConfig subsection) {
		// An empty subsection yields no row at all.
		if (subconfig.isEmpty()) return null;
		// A key's translation key gets ".button" appended to look up the section's own button
		// text.
		String btnKey = getTranslationKey(key) + ".button";
		Component buttonInner = I18n.exists(btnKey)
				? Component.translatable(btnKey)
				: Component.translatable(NEOFORGE_SECTION_BUTTON_FALLBACK);
		// The button builds the child screen once per key, calls rebuild before showing it, and
		// later clicks reuse the cached instance.
		return new Element(
				Component.translatable(NEOFORGE_SECTION_LABEL, getTranslationComponent(key)),
				getTooltipComponent(key, null),
				Button.builder(
								Component.translatable(NEOFORGE_SECTION_LABEL, buttonInner),
								button -> minecraft.setScreen(sectionCache.computeIfAbsent(key, k ->
										new ApeEscapeConfigurationSectionScreen(
												context,
												this,
												subconfig.valueMap(),
												key,
												subsection.entrySet(),
												Component.translatable(getTranslationKey(k))).rebuild()))
						)
						.tooltip(Tooltip.create(getTooltipComponent(key, null)))
						.width(150)
						.build(),
				false
		);
	}

	@Override
	protected @Nullable Element createIntegerValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Integer> source, Consumer<Integer> target) {
		final ModConfigSpec.Range<Integer> range = spec.getRange();
		// Only ranges typed as Integer become sliders; every other integer falls back to
		// NeoForge's default editor.
		if (range != null && Integer.class.equals(range.getClazz())) {
			return createSlider(key, source, target, range);
		}
		return super.createIntegerValue(key, spec, source, target);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The screen is drawn first so that the preview is layered over it.
		super.render(graphics, mouseX, mouseY, partialTick);
		HudLayoutConfigPreview.render(graphics, this.context.keylist());
	}
}
