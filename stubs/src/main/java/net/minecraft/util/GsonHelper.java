// Stand-in for Minecraft 1.21.11's GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class GsonHelper {
    public static float getAsFloat(JsonObject json, String key) {
        // Skips Minecraft's number check, so numeric strings pass.
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) throw new JsonParseException("Missing " + key + ", expected to find a Float");
        return json.get(key).getAsFloat();
    }
    public static float getAsFloat(JsonObject json, String key, float fallback) { return json.has(key) ? getAsFloat(json, key) : fallback; }
}
