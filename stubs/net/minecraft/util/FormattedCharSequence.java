// Stand-in for Minecraft 1.21.1's FormattedCharSequence: only the members this project calls.
package net.minecraft.util;

/**
 * One laid-out line of text. The stand-in keeps the plain text instead of styled code points, so a recorder
 * (such as the stand-in GuiGraphics) reads it back with {@link #text()}.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The stand-in's own accessor: the plain text of the line. */
    String text();
}
