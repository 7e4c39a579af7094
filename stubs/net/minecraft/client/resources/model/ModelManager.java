// Stand-in for Minecraft 1.21.1's ModelManager: only passed around by this project.
package net.minecraft.client.resources.model;

public class ModelManager {
}
