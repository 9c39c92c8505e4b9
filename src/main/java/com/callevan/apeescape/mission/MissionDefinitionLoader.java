/*
 * Reads missions.json through the resource manager, expects a top-level object with a "missions"
 * array, and turns each object entry into a MissionDefinition via fromJson. Missing files, wrong
 * shapes and exceptions are logged rather than thrown, and the method returns whatever list it has
 * built, which may be empty.
 */
package com.callevan.apeescape.mission;

import com.callevan.apeescape.ApeEscape;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loads mission definitions from apeescape:missions.json via the resource manager.
 */
public final class MissionDefinitionLoader {
    private static final Identifier MISSIONS_JSON = Identifier.fromNamespaceAndPath("apeescape", "missions.json");

    /**
     * Load mission definitions from the resource manager.
     * @param resourceManager resource manager to read missions.json from
     * @return list of definitions; empty if file missing or invalid
     */
    public static List<MissionDefinition> load(ResourceManager resourceManager) {
        List<MissionDefinition> list = new ArrayList<>();
        try {
            // A missing file is only a warning and yields an empty list.
            Optional<Resource> opt = resourceManager.getResource(MISSIONS_JSON);
            if (opt.isEmpty()) {
                ApeEscape.LOGGER.warn("Mission definitions not found at {}", MISSIONS_JSON);
                return list;
            }
            // try-with-resources closes the reader and the underlying stream on every exit,
            // including the early returns below.
            try (InputStreamReader reader = new InputStreamReader(opt.get().open(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // Valid JSON with another kind of root, such as an array, is rejected here.
                if (root == null || !root.isJsonObject()) {
                    ApeEscape.LOGGER.warn("Mission definitions: root is not a JSON object");
                    return list;
                }
                JsonObject obj = root.getAsJsonObject();
                if (!obj.has("missions") || !obj.get("missions").isJsonArray()) {
                    ApeEscape.LOGGER.warn("Mission definitions: missing or invalid 'missions' array");
                    return list;
                }
                JsonArray missions = obj.getAsJsonArray("missions");
                for (JsonElement el : missions) {
                    // Non-object entries in the array are skipped without a log message.
                    if (el.isJsonObject()) {
                        MissionDefinition def = MissionDefinition.fromJson(el.getAsJsonObject());
                        list.add(def);
                    }
                }
                ApeEscape.LOGGER.info("Loaded {} mission definition(s)", list.size());
            }
        } catch (Exception e) {
            // Any exception, for example malformed JSON or a field of the wrong kind inside
            // fromJson, ends here; the returned list then still holds the definitions parsed
            // before the failure.
            ApeEscape.LOGGER.error("Failed to load mission definitions from {}", MISSIONS_JSON, e);
        }
        return list;
    }
}
