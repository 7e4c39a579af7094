// Stand-in for Minecraft 1.21.1's EditBox: only the members this project calls. A one-line text field that
// edits at its cursor while focused and editable; drawing it records its text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** Backspace, Delete, the arrows, Home and End, with the game's GLFW key codes. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored and there is no selection here, unlike the game's field, where
        // Shift extends a selection and Control moves, deletes or copies by word.
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> delete(cursor - 1);
            case 261 -> delete(cursor);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void delete(int index) {
        if (index >= 0 && index < value.length()) {
            value = value.substring(0, index) + value.substring(index + 1);
            cursor = index;
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, editable ? 0xE0E0E0 : 0x707070);
    }
}
