// Stand-in for Minecraft 1.21.1's InputConstants: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_R = 82;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** A key code of -1 means the key is known only by its scan code. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** One Key per code, so keys compare by identity as in the game. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** Printable key codes show as their character; there are no key-name tables here. */
        public Component getDisplayName() {
            // Other codes give keys like key.keysym.256, unlike the game, which names keys as
            // key.keyboard.escape.
            return type == Type.KEYSYM && value > 32 && value < 127
                    ? Component.literal(String.valueOf((char) value))
                    : Component.translatable("key." + type.name().toLowerCase() + "." + value);
        }
    }
}
