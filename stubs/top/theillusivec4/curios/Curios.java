// Stand-in for the Curios mod: counts as loaded only once a test or the example installs it.
package top.theillusivec4.curios;

import net.neoforged.fml.ModList;

public final class Curios {
    public static final String MODID = "curios";

    /** Slot types and who may use them are set up through CuriosApi; there are no registry entries. */
    public static void install() {
        ModList.get().setLoaded(MODID, true);
    }
}
