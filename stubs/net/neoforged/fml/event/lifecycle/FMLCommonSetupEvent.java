// Stand-in for NeoForge 21.1's FMLCommonSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** The host runs setup on one thread, so queued work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
