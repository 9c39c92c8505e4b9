// Stand-in for Minecraft 1.21.11's I18n: no language is loaded, so no key has a translation.
package net.minecraft.client.resources.language;

public class I18n {
    public static boolean exists(String key) { return false; }
}
