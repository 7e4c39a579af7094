package com.renratec.slimpatch;

import com.renratec.slimpatch.commands.WorldSkinTypeCommand;
import com.renratec.slimpatch.compat.curios.VillagerCuriosMenu;
import com.renratec.slimpatch.compat.easyvillagers.EasyVillagersCompatHandler;
import com.renratec.slimpatch.compat.guardvillagers.GuardVillagerSoundHandler;
import com.renratec.slimpatch.config.SlimPatchConfig;
import com.renratec.slimpatch.entity.VanillaVillagerReplacementHandler;
import com.renratec.slimpatch.familytree.FamilyTreeSavedData;
import com.renratec.slimpatch.familytree.FamilyTreeTracker;
import com.renratec.slimpatch.graves.GraveIdentityResolver;
import com.renratec.slimpatch.graves.GravePlacementHandler;
import com.renratec.slimpatch.item.ModItems;
import com.renratec.slimpatch.menu.VillagerEquipmentMenu;
import com.renratec.slimpatch.network.ModNetworking;
import com.renratec.slimpatch.network.VillagerLedgerActionPacket;
import com.renratec.slimpatch.sounds.HumanVillagerSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * The mod's entry point: the loader constructs it once with the mod's own event bus, and it hooks
 * every registry, payload, command and handler of the mod onto the buses.
 */
@Mod(SlimPatch.MODID)
public class SlimPatch {
    public static final String MODID = "slimpatch";

    public SlimPatch(IEventBus modEventBus, ModContainer modContainer) {
        // Both specs are common: their values are read on the logical server too, and the config
        // screen edits them from the mods list, before any world runs.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Both specs are COMMON, so this second one needs its own file name. Without it, the two
        // would claim the same default file.
        modContainer.registerConfig(ModConfig.Type.COMMON, SlimPatchConfig.SERVER_SPEC, MODID + "-server.toml");

        // Deferred registers must be attached in the constructor, before the registry events fire
        // on the mod bus.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        HumanVillagerSounds.register(modEventBus);
        VillagerEquipmentMenu.register(modEventBus);
        VillagerCuriosMenu.register(modEventBus);
        ModNetworking.register(modEventBus);

        // The lines below hook game-bus listeners, not mod-bus ones. register(class) subscribes
        // the class's static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.addListener(WorldSkinTypeCommand::register);
        NeoForge.EVENT_BUS.addListener(WorldSkinTypeCommand::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(VanillaVillagerReplacementHandler::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(SlimPatch::onLivingDeath);
        NeoForge.EVENT_BUS.register(EasyVillagersCompatHandler.class);
        NeoForge.EVENT_BUS.register(GuardVillagerSoundHandler.class);
        VillagerLedgerActionPacket.init();
    }

    /**
     * A human zombie villager reports its own death; every other villager that counts gets its
     * grave from here.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        // The ServerLevel check keeps graves and family-tree writes on the logical server.
        if (event.getEntity() instanceof Villager villager && villager.level() instanceof ServerLevel level) {
            // The grave is placed for every villager death, whether or not the family tree knows
            // the villager.
            GravePlacementHandler.handleVillagerDeath(level, villager);
            // A villager the family tree knows is recorded as dead, so the ledger and the tree
            // stop showing it alive.
            if (FamilyTreeSavedData.get(level.getServer()).getVillager(GraveIdentityResolver.resolveHistoricalUuid(villager)) != null) {
                FamilyTreeTracker.upsertVillager(level.getServer(), villager);
            }
        }
    }
}
