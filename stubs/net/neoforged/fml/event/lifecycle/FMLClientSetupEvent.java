// Stand-in for NeoForge 21.1's FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

/**
 * Extends common setup here, unlike NeoForge, where both setup events extend
 * ParallelDispatchEvent.
 */
public class FMLClientSetupEvent extends FMLCommonSetupEvent {
}
