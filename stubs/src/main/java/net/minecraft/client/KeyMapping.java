// Stand-in for Minecraft 1.21.11's KeyMapping: name, default key, category, held state and a click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public String getName() { return name; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public Category getCategory() { return category; }
    public boolean isDown() { return isDown; }

    /** Press (counts a click) or release the key, as the keyboard/mouse handler does. */
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {}
}
