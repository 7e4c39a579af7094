// Stand-in for Minecraft 1.21.1's Font: only the members this project calls. There are no glyphs: every
// character is 6 pixels wide and a line is 9 pixels high, so layout code still gets sizes to work with.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Wraps at spaces (and at line breaks) into lines no wider than maxWidth; a longer word is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    add(lines, line);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(sequence(line.substring(0, perLine)));
                    line.delete(0, perLine);
                }
            }
            add(lines, line);
        }
        return lines;
    }

    private static void add(List<FormattedCharSequence> lines, StringBuilder line) {
        lines.add(sequence(line.toString()));
        line.setLength(0);
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }
}
