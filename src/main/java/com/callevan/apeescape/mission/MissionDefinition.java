/*
 * Holds one mission template built from JSON: fromJson reads a JSON object, fills defaults for
 * missing fields and hands the values to the constructor, which normalizes them again so
 * definitions built directly follow the same rules. Each condition keeps its type string plus the
 * whole condition object as its parameters.
 */
package com.callevan.apeescape.mission;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-driven mission template loaded from missions.json.
 * Used by MissionDefinitionLoader.
 */
public final class MissionDefinition {
    private final String id;
    private final String tier;
    private final String descriptionTemplate;
    private final List<ConditionDef> conditions;
    private final int xpRewardPercent;

    public MissionDefinition(String id, String tier, String descriptionTemplate, List<ConditionDef> conditions, int xpRewardPercent) {
        this.id = id;
        // Tier is stored lowercase, with "bronze" when null, so "Gold" and "gold" end up equal.
        this.tier = tier == null ? "bronze" : tier.toLowerCase();
        this.descriptionTemplate = descriptionTemplate == null ? "" : descriptionTemplate;
        // The list is copied, so later changes to the caller's list do not reach this definition;
        // the ConditionDef objects themselves are shared.
        this.conditions = conditions != null ? new ArrayList<>(conditions) : new ArrayList<>();
        // Clamped to the range 0–100: 150 becomes 100 and -5 becomes 0.
        this.xpRewardPercent = Math.max(0, Math.min(100, xpRewardPercent));
    }

    public String getId() { return id; }
    public String getTier() { return tier; }
    public String getDescriptionTemplate() { return descriptionTemplate; }
    public List<ConditionDef> getConditions() { return conditions; }
    public int getXpRewardPercent() { return xpRewardPercent; }

    public static final class ConditionDef {
        private final String type;
        private final JsonObject params;

        public ConditionDef(String type, JsonObject params) {
            this.type = type;
            // A null params becomes an empty object, so getParams never returns null.
            this.params = params != null ? params : new JsonObject();
        }

        public String getType() { return type; }
        public JsonObject getParams() { return params; }
    }

    /** Build a MissionDefinition from a JSON object (used when parsing missions.json). */
    public static MissionDefinition fromJson(JsonObject json) {
        String id = json.has("id") ? json.get("id").getAsString() : "unknown";
        String tier = json.has("tier") ? json.get("tier").getAsString() : "bronze";
        String desc = json.has("descriptionTemplate") ? json.get("descriptionTemplate").getAsString() : "";
        // A missing xpRewardPercent gives 10; a field that is present but not a primitive makes
        // getAsString or getAsInt throw, and fromJson does not catch that.
        int xp = json.has("xpRewardPercent") ? json.get("xpRewardPercent").getAsInt() : 10;
        List<ConditionDef> conditions = new ArrayList<>();
        if (json.has("conditions") && json.get("conditions").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("conditions");
            for (JsonElement el : arr) {
                // Entries that are not objects are skipped silently; a condition without "type" is
                // treated as "collect_items".
                if (el.isJsonObject()) {
                    JsonObject cond = el.getAsJsonObject();
                    String type = cond.has("type") ? cond.get("type").getAsString() : "collect_items";
                    // The whole condition object, including its "type" key, becomes the params.
                    conditions.add(new ConditionDef(type, cond));
                }
            }
        }
        return new MissionDefinition(id, tier, desc, conditions, xp);
    }
}
