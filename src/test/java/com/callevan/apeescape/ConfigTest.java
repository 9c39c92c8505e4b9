/*
 * Reads the spec of the mod's registered COMMON config and flattens its nested sections into
 * dotted paths. It then checks the entry count, each range, default and translation key prefix,
 * and a few specific defaults and live values.
 */
package com.callevan.apeescape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

/** The registered COMMON config holds the HUD offsets with their defaults and ranges. */
class ConfigTest {

    /**
     * Recurses into subsections, prefixing each name with its section path and a dot, so hud →
     * combo → offsetFromBottom becomes hud.combo.offsetFromBottom. Only leaves are stored, cast to
     * ValueSpec.
     */
    private static void collect(String path, UnmodifiableConfig tree, Map<String, ModConfigSpec.ValueSpec> out) {
        tree.valueMap().forEach((name, value) -> {
            if (value instanceof UnmodifiableConfig sub) collect(path + name + ".", sub, out);
            else out.put(path + name, (ModConfigSpec.ValueSpec) value);
        });
    }

    @Test
    void hudOffsetsHaveTheirDefaultsAndRanges() {
        ModConfig config = TestWorld.host().container().getConfigs().getFirst();
        assertEquals(ModConfig.Type.COMMON, config.getType());
        Map<String, ModConfigSpec.ValueSpec> specs = new LinkedHashMap<>();
        collect("", config.getSpec().getSpec(), specs);

        // There are 14 leaf values in total across all HUD sections.
        assertEquals(14, specs.size());
        specs.forEach((path, spec) -> {
            ModConfigSpec.Range<Integer> range = spec.getRange();
            // A path containing "center" in any case must have the range [-400, 400], for example
            // hud.mission_tracker.offsetFromCenterY. Every other path must have [0, 500].
            int bound = path.toLowerCase().contains("center") ? -400 : 0; // offsets from the screen centre may go negative
            assertEquals(List.of(bound, bound == 0 ? 500 : 400), List.of(range.getMin(), range.getMax()), path);
            int def = (Integer) spec.getDefault();
            assertTrue(range.getMin() <= def && def <= range.getMax(), path);
            assertTrue(spec.getTranslationKey().startsWith("apeescape.configuration.hud."), path);
        });
        assertEquals(52, specs.get("hud.combo.offsetFromBottom").getDefault());
        assertEquals(-20, specs.get("hud.mission_tracker.offsetFromCenterY").getDefault());
        // These read the live values rather than the defaults, so they pass only while the loaded
        // config holds 10 and 110.
        assertEquals(10, Config.COMBO_OFFSET_RIGHT.getAsInt());
        assertEquals(110, Config.SLINGBACK_OFFSET_RIGHT.getAsInt());
    }
}
