/*
 * Declares the grave block on a deferred register that register binds to the mod bus, and the
 * block is created only when registration runs.
 */
package com.renratec.slimpatch;

import com.renratec.slimpatch.block.GraveBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's blocks.
 */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("slimpatch");

    /**
     * Calling strength with one value sets both the destroy time and the explosion resistance to
     * 1.5.
     */
    public static final DeferredBlock<GraveBlock> GRAVE = BLOCKS.register("grave", () -> new GraveBlock(BlockBehaviour.Properties.of().strength(1.5F)));

    private ModBlocks() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
