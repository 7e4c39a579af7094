// Stand-in for Minecraft 1.21.1's MerchantOffer: what a trade costs and gives.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Holds one cost, a result and max uses, and saves as a string. The game's offer also has a second
 * cost, uses, experience, price multiplier and demand.
 */
public record MerchantOffer(ItemStack cost, ItemStack result, int maxUses) {
    /** Saved as "costId costCount resultId resultCount maxUses". */
    public static final Codec<MerchantOffer> CODEC = Codec.STRING.xmap(MerchantOffer::parse, MerchantOffer::write);

    private static MerchantOffer parse(String text) {
        String[] p = text.split(" ");
        return new MerchantOffer(stack(p[0], p[1]), stack(p[2], p[3]), Integer.parseInt(p[4]));
    }

    private static ItemStack stack(String id, String count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), Integer.parseInt(count));
    }

    private static String write(MerchantOffer offer) {
        return BuiltInRegistries.ITEM.getKey(offer.cost.getItem()) + " " + offer.cost.getCount() + " "
                + BuiltInRegistries.ITEM.getKey(offer.result.getItem()) + " " + offer.result.getCount() + " " + offer.maxUses;
    }
}
