// Stand-in for the Accessories mod's AccessoriesMenuVariant: the layouts its menu can open in.
package io.wispforest.accessories.menu;

public enum AccessoriesMenuVariant {
    ORIGINAL
}
