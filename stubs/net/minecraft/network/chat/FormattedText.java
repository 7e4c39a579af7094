// Stand-in for Minecraft 1.21.1's FormattedText: only the members this project calls.
package net.minecraft.network.chat;

/** Text that can be measured and wrapped; the stand-in keeps only its plain string. */
public interface FormattedText {
    String getString();
}
