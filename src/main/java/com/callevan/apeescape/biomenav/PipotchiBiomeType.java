/*
 * Lists the biome categories a player can pick, each with a display label and an icon name used to
 * build its GUI texture id.
 */
package com.callevan.apeescape.biomenav;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public enum PipotchiBiomeType {
    FOREST("Somewhere green", "forest"),
    PLAINS("Somewhere open", "plains"),
    JUNGLE("Somewhere wild", "jungle"),
    DESERT("Somewhere sandy", "desert"),
    BEACH("Somewhere breezy", "beach"),
    SNOW("Somewhere cold", "snow"),
    MOUNTAINS("Somewhere rocky", "mountains"),
    OCEAN("Somewhere deep", "ocean"),
    SWAMP("Somewhere murky", "swamp"),
    RARE("Somewhere rare", "rare");

    /**
     * Plain display text, wrapped in a literal Component on each call.
     */
    private final String label;
    private final String iconPath;

    PipotchiBiomeType(String label, String iconPath) {
        this.label = label;
        this.iconPath = iconPath;
    }

    public Component label() {
        return Component.literal(this.label);
    }

    /**
     * Button text: the plain label by default; when already guiding, "Somewhere ..." becomes
     * "Somewhere else ...".
     */
    public Component labelForButton(boolean whenAlreadyGuiding) {
        // Only labels that start with "Somewhere " change: "Somewhere cold" becomes "Somewhere
        // else cold".
        if (whenAlreadyGuiding && this.label.startsWith("Somewhere ")) {
            return Component.literal("Somewhere else " + this.label.substring("Somewhere ".length()));
        }
        return Component.literal(this.label);
    }

    public Identifier iconId() {
        // The icon name fills a fixed path: SNOW gives apeescape:textures/gui/icons/snow.png.
        return Identifier.fromNamespaceAndPath("apeescape","textures/gui/icons/" + this.iconPath + ".png");
    }
}
