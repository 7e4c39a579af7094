// Stand-in for Minecraft 1.21.1's MobEffects: the effects the game's own behaviour checks here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect());
}
