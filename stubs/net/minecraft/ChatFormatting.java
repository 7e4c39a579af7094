// Stand-in for Minecraft 1.21.1's ChatFormatting: only the members this project calls.
package net.minecraft;

/** The text colours this project names. */
public enum ChatFormatting {
    GREEN(0x55FF55);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour. */
    public Integer getColor() {
        return color;
    }
}
