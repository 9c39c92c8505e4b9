// Stand-in for NeoForge's ConfigurationScreen: one button per mod config opening its section screen; sections nest, ranged ints get sliders.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private static final String SECTION = "neoforge.configuration.uitext.section";
    private final ModContainer mod;
    private final Screen parent;
    private final TetraFunction<ConfigurationScreen, ModConfig.Type, ModConfig, Component, Screen> sectionScreen;

    public ConfigurationScreen(ModContainer mod, Screen parent, TetraFunction<ConfigurationScreen, ModConfig.Type, ModConfig, Component, Screen> sectionScreen) {
        super(Component.translatable(mod.getModId() + ".configuration.title"));
        this.mod = mod;
        this.parent = parent;
        this.sectionScreen = sectionScreen;
    }

    @Override
    protected void init() {
        int y = 32;
        for (ModConfig config : mod.getConfigs()) {
            Component title = Component.translatable("neoforge.configuration.uitext." + config.getType().name().toLowerCase(Locale.ROOT));
            addRenderableWidget(Button.builder(title, b -> minecraft.setScreen(sectionScreen.apply(this, config.getType(), config, title))).bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    @FunctionalInterface
    public interface TetraFunction<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public static class ConfigurationSectionScreen extends Screen {
        protected final Context context;
        protected final Map<String, ConfigurationSectionScreen> sectionCache = new HashMap<>();
        private final List<Element> elements = new ArrayList<>();

        public ConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
            this(new Context(modConfig.getModId(), parent, modConfig.getSpec().getSpec().entrySet(), modConfig.getSpec().getValues().valueMap(), List.of()), title);
        }

        public ConfigurationSectionScreen(Context parentContext, Screen parent, Map<String, Object> valueSpecs, String key,
                                          Set<? extends UnmodifiableConfig.Entry> entrySet, Component title) {
            this(parentContext.section(parent, entrySet, valueSpecs, key), title);
        }

        private ConfigurationSectionScreen(Context context, Component title) {
            super(title);
            this.context = context;
        }

        @Override protected void init() { rebuild(); }

        /** Builds an element per entry (nothing before the screen is opened, as in NeoForge) and lays their widgets out. */
        @SuppressWarnings("unchecked")
        public ConfigurationSectionScreen rebuild() {
            if (minecraft == null) return this;
            clearWidgets();
            elements.clear();
            for (UnmodifiableConfig.Entry entry : context.entries()) {
                String key = entry.getKey();
                Object value = context.valueSpecs().get(key);
                Element element = null;
                // Only subsections and integer values become elements, so booleans, strings, enums
                // and lists are left out, while NeoForge gives each of them a widget.
                if (entry.getRawValue() instanceof UnmodifiableConfig subsection && value instanceof UnmodifiableConfig subconfig) {
                    element = createSection(key, subconfig, subsection);
                } else if (entry.getRawValue() instanceof ModConfigSpec.ValueSpec spec && value instanceof ModConfigSpec.ConfigValue<?> cv && spec.getDefault() instanceof Integer) {
                    ModConfigSpec.ConfigValue<Integer> intValue = (ModConfigSpec.ConfigValue<Integer>) cv;
                    element = createIntegerValue(key, spec, intValue, intValue::set);
                }
                if (element == null) continue;
                // Each element gets a fixed position in a single column, 24 pixels apart, in place
                // of NeoForge's scrolling options list.
                element.widget().setX(width / 2 + 5);
                element.widget().setY(32 + 24 * elements.size());
                elements.add(element);
                addRenderableWidget(element.widget());
            }
            return this;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Labels are drawn by hand to the left of each widget, because no list widget here
            // draws them.
            for (Element e : elements) graphics.drawString(font, e.name(), width / 2 - 155, e.widget().getY() + 6, 0xFFFFFFFF, true);
            super.render(graphics, mouseX, mouseY, partialTick);
        }

        @Override public void onClose() { minecraft.setScreen(context.parent()); }

        protected String getTranslationKey(String key) {
            String result = context.spec(key) instanceof ModConfigSpec.ValueSpec spec ? spec.getTranslationKey() : null;
            return result != null ? result : context.modId() + ".configuration." + key;
        }

        protected Component getTranslationComponent(String key) { return Component.translatable(getTranslationKey(key)); }

        protected Component getTooltipComponent(String key, ModConfigSpec.Range<?> range) {
            // The range is ignored, so the tooltip shows only the comment, while NeoForge's
            // tooltip also shows the allowed range.
            String comment = context.spec(key) instanceof ModConfigSpec.ValueSpec spec ? spec.getComment() : null;
            return Component.literal(comment == null ? "" : comment);
        }

        protected Element createSection(String key, UnmodifiableConfig subconfig, UnmodifiableConfig subsection) {
            if (subconfig.isEmpty()) return null;
            return new Element(Component.translatable(SECTION, getTranslationComponent(key)), getTooltipComponent(key, null),
                    Button.builder(Component.translatable(SECTION, getTranslationComponent(key)), b -> minecraft.setScreen(sectionCache.computeIfAbsent(key,
                            k -> new ConfigurationSectionScreen(context, this, subconfig.valueMap(), key, subsection.entrySet(), getTranslationComponent(key)).rebuild())))
                            .tooltip(Tooltip.create(getTooltipComponent(key, null))).width(150).build(), false);
        }

        /** NeoForge's text box for integers is not stood in for. */
        protected Element createIntegerValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Integer> source, Consumer<Integer> target) { return null; }

        /**
         * Nothing in this stub calls it, because createIntegerValue here always returns null,
         * while NeoForge's createIntegerValue can return a slider for a ranged value.
         */
        protected Element createSlider(String key, Supplier<Integer> source, Consumer<Integer> target, ModConfigSpec.Range<Integer> range) {
            int min = range.getMin(), max = range.getMax();
            AbstractSliderButton slider = new AbstractSliderButton(0, 0, 150, 20, Component.literal(String.valueOf(source.get())), (source.get() - min) / (double) (max - min)) {
                @Override protected void updateMessage() { setMessage(Component.literal(String.valueOf(source.get()))); }
                @Override protected void applyValue() { target.accept(min + (int) Math.round(value * (max - min))); }
            };
            return new Element(getTranslationComponent(key), getTooltipComponent(key, range), slider, true);
        }

        public record Context(String modId, Screen parent, Set<? extends UnmodifiableConfig.Entry> entries, Map<String, Object> valueSpecs, List<String> keylist) {
            Context section(Screen parent, Set<? extends UnmodifiableConfig.Entry> entries, Map<String, Object> valueSpecs, String key) {
                List<String> keys = new ArrayList<>(keylist);
                keys.add(key);
                return new Context(modId, parent, entries, valueSpecs, List.copyOf(keys));
            }

            Object spec(String key) {
                for (UnmodifiableConfig.Entry e : entries) if (e.getKey().equals(key)) return e.getRawValue();
                return null;
            }
        }

        public record Element(Component name, Component tooltip, AbstractWidget widget, boolean undoable) {}
    }
}
