// Stand-in for Minecraft 1.21.1's Options: only the members this project calls, at the game's defaults.
package net.minecraft.client;

public class Options {
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    /** The key mappings shown in the controls list: the registered ones. */
    public KeyMapping[] keyMappings = new KeyMapping[0];

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }
}
