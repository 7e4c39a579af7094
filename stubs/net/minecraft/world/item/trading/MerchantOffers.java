// Stand-in for Minecraft 1.21.1's MerchantOffers: a villager's trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Collection;

import com.mojang.serialization.Codec;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final Codec<MerchantOffers> CODEC = MerchantOffer.CODEC.listOf().xmap(MerchantOffers::new, list -> list);

    public MerchantOffers() {
    }

    private MerchantOffers(Collection<MerchantOffer> offers) {
        super(offers);
    }
}
