// Stand-in for Minecraft 1.21.1's Window: only the members this project calls. Headless, so it has a fixed
// gui-scaled size (a 1280x720 window at gui scale 3).
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
