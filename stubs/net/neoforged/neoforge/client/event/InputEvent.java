// Stand-in for NeoForge 21.1's InputEvent: fired on the game bus for keyboard input.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    /** A key changed state; action is GLFW's: 0 release, 1 press, 2 repeat. */
    public static class Key extends InputEvent {
        /**
         * Ignores its arguments; NeoForge's Key keeps them for its getters.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
        }
    }
}
