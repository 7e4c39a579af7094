// Stand-in for Minecraft 1.21.1's Style: only the members this project calls.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** Immutable text styling: an RGB colour, the formats (bold, italic, ...), click and hover events. */
public final class Style {
    public static final Style EMPTY = new Style(null, 0, null, null);
    @Nullable
    private final Integer color;
    /** Bit {@code 1 << format.ordinal()} for each format of {@link ChatFormatting} that is on. */
    final int formats;
    @Nullable
    private final ClickEvent clickEvent;
    @Nullable
    private final HoverEvent hoverEvent;

    Style(@Nullable Integer color, int formats, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** The RGB colour, or null when unset. */
    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return has(ChatFormatting.BOLD);
    }

    public boolean isItalic() {
        return has(ChatFormatting.ITALIC);
    }

    boolean has(ChatFormatting format) {
        return (formats & 1 << format.ordinal()) != 0;
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    @Nullable
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public Style withColor(@Nullable ChatFormatting color) {
        return new Style(color == null ? null : color.getColor(), formats, clickEvent, hoverEvent);
    }

    public Style withColor(int rgb) {
        return new Style(rgb, formats, clickEvent, hoverEvent);
    }

    public Style withBold(@Nullable Boolean bold) {
        return with(ChatFormatting.BOLD, Boolean.TRUE.equals(bold));
    }

    public Style withItalic(@Nullable Boolean italic) {
        return with(ChatFormatting.ITALIC, Boolean.TRUE.equals(italic));
    }

    Style with(ChatFormatting format, boolean on) {
        int bit = 1 << format.ordinal();
        return new Style(color, on ? formats | bit : formats & ~bit, clickEvent, hoverEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, formats, event, hoverEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, formats, clickEvent, event);
    }

    /** A colour replaces the colour, a format is switched on, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.RESET ? EMPTY : format.isColor() ? withColor(format) : with(format, true);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats == formats
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", formats=" + formats + ", clickEvent=" + clickEvent + ", hoverEvent="
                + hoverEvent + "}";
    }
}
