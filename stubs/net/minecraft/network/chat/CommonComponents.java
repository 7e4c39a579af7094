// Stand-in for Minecraft 1.21.1's CommonComponents: only the members this project calls.
package net.minecraft.network.chat;

/** Shared button texts, under the game's translation keys. */
public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
}
