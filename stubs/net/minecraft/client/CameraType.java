// Stand-in for Minecraft 1.21.1's CameraType: only the members this project calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK
}
