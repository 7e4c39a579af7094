// Stand-in for Minecraft 1.21.1's ResourceManager: only the members this project calls. The loaded packs
// are the class path, so a resource is the file assets/<namespace>/<path> of a jar or folder on it.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation location) {
        return ResourceManager.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()) == null
                ? Optional.empty() : Optional.of(new Resource());
    }
}
