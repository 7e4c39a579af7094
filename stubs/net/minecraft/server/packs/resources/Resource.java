// Stand-in for Minecraft 1.21.1's Resource: only the members this project calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
