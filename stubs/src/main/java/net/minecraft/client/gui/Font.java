// Stand-in for Minecraft 1.21.11's Font: fixed-width glyphs (6 px) and 9 px lines, word wrap by whole words.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * GLYPH_WIDTH; }
    public int width(Component text) { return width(text.getString()); }

    public int wordWrapHeight(Component text, int maxWidth) { return split(text.getString(), maxWidth).size() * lineHeight; }

    List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // A word wider than maxWidth stays whole on its own line: "abc" at maxWidth 10
                // gives an 18 px line, where vanilla Font breaks inside the word.
                if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
