// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: only the members this project calls. Each entity
// type's renderer is built from its registered provider the first time it is asked for.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Null for a type no renderer was registered for. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        EntityRendererProvider<?> provider = EntityRenderers.PROVIDERS.get(type);
        if (renderer == null && provider != null) {
            renderer = provider.create(new EntityRendererProvider.Context(this, minecraft.getItemRenderer(), minecraft.getBlockRenderer(),
                    minecraft.gameRenderer.itemInHandRenderer, minecraft.getResourceManager(), minecraft.getEntityModels(), minecraft.font));
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }
}
