// Stand-in for the Curios mod: counts as loaded only once a test or the example installs it.
package top.theillusivec4.curios;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import top.theillusivec4.curios.api.CuriosApi;

public final class Curios {
    public static final String MODID = "curios";
    private static boolean registered;

    /** Registers the attachment curios:inventory; slot types and who may use them are set up through CuriosApi. */
    public static void install() {
        if (!registered) {
            registered = true;
            Registry.register(NeoForgeRegistries.ATTACHMENT_TYPES, ResourceLocation.fromNamespaceAndPath(MODID, "inventory"), CuriosApi.INVENTORY);
        }
        ModList.get().setLoaded(MODID, true);
    }
}
