// Stand-in for Minecraft 1.21.11's MerchantOffers: only the members this mod calls.
package net.minecraft.world.item.trading;

public class MerchantOffers extends java.util.ArrayList<MerchantOffer> {
}
