/*
 * Starts a fresh host and checks that the mod is loaded and that its registrations reached the
 * game's registries, the network payloads, the command tree, the key bindings, the config screen
 * and the entity renderers. The id helper builds ResourceLocations in the mod's namespace for the
 * registry lookups.
 */
package com.renratec.slimpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.renratec.slimpatch.client.key.ModKeyBindings;
import com.renratec.slimpatch.client.renderer.HumanVillagerRenderer;
import com.renratec.slimpatch.entity.MaleVillagerEntity;

import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The host loads the mod as the game does, and everything the mod registers is there.
 */
class ModStartTest {
    @Test
    void hostLoadsTheModWithAllItRegisters() {
        GameHost host = TestWorld.fresh();

        assertTrue(ModList.get().isLoaded(SlimPatch.MODID));
        // The first loaded mod must register exactly two config files, common and server.
        assertEquals(java.util.Set.of("slimpatch-common.toml", "slimpatch-server.toml"), host.mods.get(0).getConfigs().keySet());
        for (String id : new String[]{"male_villager", "female_villager", "human_zombie_villager"}) {
            // The id is passed as the assertion message, so a failure names the missing entry.
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id(id)), id);
        }
        for (String id : new String[]{"soul_gem", "family_charm", "sun_charm", "moon_charm", "romantic_bouquet", "wedding_ring", "divorce_papers", "grave"}) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(id)), id);
        }
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("grave")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("grave")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("villager_equipment")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("villager_curios")));
        // Exactly 45 payload types are counted in the mod's namespace, so adding or removing a
        // packet changes this number.
        assertEquals(45, PayloadRegistrar.REGISTRATIONS.keySet().stream().filter(k -> k.getNamespace().equals(SlimPatch.MODID)).count());
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("villagersreborn"));
        assertNotNull(ModKeyBindings.OPEN_DIALOGUE);
        assertTrue(ModList.get().getModContainerById(SlimPatch.MODID).orElseThrow().getCustomExtension(IConfigScreenFactory.class).isPresent());

        MaleVillagerEntity villager = TestWorld.spawn(host, ModEntities.MALE_VILLAGER.get(), 2, 0);
        // A spawned male villager gets HumanVillagerRenderer, which shows the renderer was bound
        // on the client.
        assertInstanceOf(HumanVillagerRenderer.class, Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(villager));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(SlimPatch.MODID, path);
    }
}
