package com.renratec.slimpatch.data;

import com.renratec.slimpatch.Config;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The world's villager skin theme ("modern" or "fantasy") and whether the theme choice was already
 * made for this world. Kept in the overworld's data storage so every dimension shares it.
 */
public class WorldSkinData extends SavedData {
    /**
     * Also the saved file's name; renaming it makes existing worlds lose their saved theme and
     * choice.
     */
    private static final String NAME = "slimpatch_world_skin";
    private String theme = "modern";
    private boolean guiShown;

    public static WorldSkinData get(MinecraftServer server) {
        // An existing saved file is loaded; only a world without one calls forNewWorld.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WorldSkinData::forNewWorld, WorldSkinData::load), NAME);
    }

    /**
     * A new world takes the theme the config picks for new worlds. It is marked for saving at once,
     * so a later change of the config leaves this world's theme alone.
     */
    private static WorldSkinData forNewWorld() {
        WorldSkinData data = new WorldSkinData();
        data.setTheme(Config.NEW_WORLD_SKIN_TYPE.get().resolveAutomaticTheme());
        return data;
    }

    private static WorldSkinData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldSkinData data = new WorldSkinData();
        // A save without a Theme falls back to modern.
        data.theme = tag.getString("Theme").isEmpty() ? "modern" : tag.getString("Theme");
        // A missing flag reads as false.
        data.guiShown = tag.getBoolean("GuiShown");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("Theme", theme);
        tag.putBoolean("GuiShown", guiShown);
        return tag;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
        // Without setDirty the change is never written and is lost on restart.
        setDirty();
    }

    public void setGuiShown(boolean guiShown) {
        this.guiShown = guiShown;
        setDirty();
    }
}
