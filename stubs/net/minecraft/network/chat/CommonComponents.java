// Stand-in for Minecraft 1.21.1's CommonComponents: only the members this project calls.
package net.minecraft.network.chat;

/** Shared button and label texts, under the game's translation keys. */
public final class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_BACK = Component.translatable("gui.back");

    private CommonComponents() {
    }
}
