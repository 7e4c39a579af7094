// Stand-in for the Accessories mod's AccessoryRenderer: what draws an accessory item; host rendering draws nothing.
package io.wispforest.accessories.api.client;

public interface AccessoryRenderer {
}
