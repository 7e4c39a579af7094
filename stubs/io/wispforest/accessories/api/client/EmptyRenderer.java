// Stand-in for the Accessories mod's EmptyRenderer: the renderer of items that Accessories itself does not draw.
package io.wispforest.accessories.api.client;

public final class EmptyRenderer implements AccessoryRenderer {
    public static final EmptyRenderer INSTANCE = new EmptyRenderer();
}
