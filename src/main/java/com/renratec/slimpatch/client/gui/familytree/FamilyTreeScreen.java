/*
 * Draws a family tree received from the server, given the root villager's UUID, its nodes and
 * edges, and a truncated flag. The constructor runs layout once and fixes every node's offset in
 * positions; render then adds the pan offset, draws the edges as lines and each node as a portrait
 * or lettered box. Portraits are resolved through the shared resolver with a cache owned by this
 * screen. Closing tells the server the tree is gone only when the tree replaced a dialogue screen.
 */
package com.renratec.slimpatch.client.gui.familytree;

import com.renratec.slimpatch.client.gui.VillagerDialogueScreen;
import com.renratec.slimpatch.familytree.FamilyTreeEdgePayload;
import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;
import com.renratec.slimpatch.network.CloseFamilyTreePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The family tree around a villager: one row per generation, parents above their children and
 * spouses side by side, each person as a portrait with the name below. Dragging pans the tree.
 */
public class FamilyTreeScreen extends Screen {
    /**
     * This is the horizontal distance between node centres in one row.
     */
    private static final int NODE_SPACING = 70;
    /**
     * This is the vertical distance between generation rows. It leaves 32 px under each 24 px
     * portrait for the name and the connecting lines.
     */
    private static final int ROW_HEIGHT = 56;
    private static final int PORTRAIT_SIZE = 24;
    private static final int LINE_COLOR = 0xFFB0B0B0;

    private final List<FamilyTreeNodePayload> nodes;
    private final List<FamilyTreeEdgePayload> edges;
    private final boolean truncated;
    /** The villager whose dialogue opened the tree, or -1 when the tree was not opened from one. */
    private final int entityId;
    /** Node id to its offset from the tree's top centre. */
    private final Map<String, int[]> positions = new HashMap<>();
    /**
     * This cache is keyed by the resolver, and it lives only as long as this screen.
     */
    private final Map<String, ResourceLocation> portraitCache = new HashMap<>();
    /**
     * The pan offsets accumulate drag distance in pixels without any limit, so the tree can be
     * dragged fully off screen.
     */
    private double panX;
    private double panY;

    public FamilyTreeScreen(UUID rootVillagerUuid, List<FamilyTreeNodePayload> nodes, List<FamilyTreeEdgePayload> edges, boolean truncated) {
        super(Component.translatable("slimpatch.screen.family_tree.title"));
        this.nodes = nodes;
        this.edges = edges;
        this.truncated = truncated;
        // Built while the dialogue screen is still the current screen, whose place this takes.
        this.entityId = Minecraft.getInstance().screen instanceof VillagerDialogueScreen dialogue ? dialogue.getVillagerId() : -1;
        this.layout(rootVillagerUuid);
    }

    /**
     * Generations spread out from the root along the edges: a PARENT edge puts its child one row
     * below, a SPOUSE edge keeps the same row. Nodes no edge reaches share the root's row.
     */
    private void layout(UUID rootVillagerUuid) {
        // Each node id maps to a generation relative to the root, where negative values are
        // ancestors.
        Map<String, Integer> generation = new HashMap<>();
        // Every node carrying the root UUID starts at generation 0.
        for (FamilyTreeNodePayload node : this.nodes) {
            if (rootVillagerUuid.equals(node.getUuid())) {
                generation.put(node.getNodeId(), 0);
            }
        }
        // If no node matches the root, nothing is spread and every node falls into row 0.
        boolean changed = !generation.isEmpty();
        // Passes repeat until one assigns nothing. Each earlier pass places at least one new node,
        // so the loop ends after at most one pass per node.
        while (changed) {
            changed = false;
            for (FamilyTreeEdgePayload edge : this.edges) {
                // Any edge that is not PARENT counts as same-row. For example, from root 0, a
                // PARENT edge root to child places the child at 1, and an edge parent to root
                // places the parent at -1.
                int step = edge.getType() == FamilyTreeEdgePayload.EdgeType.PARENT ? 1 : 0;
                Integer from = generation.get(edge.getFromNodeId());
                Integer to = generation.get(edge.getToNodeId());
                // An edge is used only when exactly one end is placed, so the first generation
                // assigned to a node is kept.
                if (from != null && to == null) {
                    generation.put(edge.getToNodeId(), from + step);
                    changed = true;
                } else if (to != null && from == null) {
                    generation.put(edge.getFromNodeId(), to - step);
                    changed = true;
                }
            }
        }
        // The TreeMap orders rows by generation, so the eldest row is drawn at the top.
        TreeMap<Integer, List<String>> rows = new TreeMap<>();
        for (FamilyTreeNodePayload node : this.nodes) {
            rows.computeIfAbsent(generation.getOrDefault(node.getNodeId(), 0), row -> new ArrayList<>()).add(node.getNodeId());
        }
        // The rows are shifted so the top one is at y 0. For example, generations -1, 0 and 1 land
        // at y 0, 56 and 112.
        int firstRow = rows.isEmpty() ? 0 : rows.firstKey();
        rows.forEach((row, ids) -> {
            for (int i = 0; i < ids.size(); i++) {
                // Each row is centred on x 0 in node-list order. Three nodes sit at -70, 0 and 70,
                // and two sit at -35 and 35.
                int x = (int) ((i - (ids.size() - 1) / 2.0D) * NODE_SPACING);
                this.positions.put(ids.get(i), new int[] {x, (row - firstRow) * ROW_HEIGHT});
            }
        });
    }

    @Override
    protected void init() {
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds(this.width / 2 - 40, this.height - 28, 80, 20).build());
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // This returns true without passing the drag to super, so dragging anywhere pans the tree.
        this.panX += dragX;
        this.panY += dragY;
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        if (this.truncated) {
            graphics.drawCenteredString(this.font, Component.translatable("slimpatch.screen.family_tree.truncated"), this.width / 2, 20, 0xFFD86A);
        }
        // The origin is the screen centre plus the pan, 40 px down so the tree clears the title
        // and the truncated notice.
        int originX = this.width / 2 + (int) this.panX;
        int originY = 40 + (int) this.panY;
        for (FamilyTreeEdgePayload edge : this.edges) {
            int[] from = this.positions.get(edge.getFromNodeId());
            int[] to = this.positions.get(edge.getToNodeId());
            // Edges that name a node not in the list are skipped.
            if (from == null || to == null) {
                continue;
            }
            int x1 = originX + from[0];
            int y1 = originY + from[1];
            int x2 = originX + to[0];
            int y2 = originY + to[1];
            if (edge.getType() == FamilyTreeEdgePayload.EdgeType.SPOUSE) {
                // The spouse line runs at half portrait height, using the from node's row for both
                // ends.
                line(graphics, x1, y1 + PORTRAIT_SIZE / 2, x2, y1 + PORTRAIT_SIZE / 2);
            } else {
                // Parent to child: down, across, then down again, meeting halfway between rows.
                int middleY = (y1 + PORTRAIT_SIZE + y2) / 2;
                line(graphics, x1, y1 + PORTRAIT_SIZE, x1, middleY);
                line(graphics, x1, middleY, x2, middleY);
                line(graphics, x2, middleY, x2, y2);
            }
        }
        for (FamilyTreeNodePayload node : this.nodes) {
            int[] position = this.positions.get(node.getNodeId());
            // Layout gave every node in the list a position, so this lookup finds one for each
            // node.
            this.renderNode(graphics, node, originX + position[0], originY + position[1]);
        }
        // Widgets are drawn last so the Done button stays above the tree.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The root is named in gold; the dead are dimmed. */
    private void renderNode(GuiGraphics graphics, FamilyTreeNodePayload node, int centerX, int y) {
        int x = centerX - PORTRAIT_SIZE / 2;
        // A 1 px frame around the portrait is gold for the root and near-black for everyone else.
        graphics.fill(x - 1, y - 1, x + PORTRAIT_SIZE + 1, y + PORTRAIT_SIZE + 1, node.isRoot() ? 0xFFFFD86A : 0xFF080808);
        ResourceLocation texture = FamilyTreePortraitResolver.resolve(Minecraft.getInstance(), node, this.portraitCache);
        if (texture != null) {
            // This is the 8x8 face at (8,8) of the 64x64 skin, scaled up to 24 px.
            graphics.blit(texture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 8.0F, 8.0F, 8, 8, 64, 64);
            // The hat layer at (40,8) is drawn over the face.
            graphics.blit(texture, x, y, PORTRAIT_SIZE, PORTRAIT_SIZE, 40.0F, 8.0F, 8, 8, 64, 64);
        } else {
            graphics.fill(x, y, x + PORTRAIT_SIZE, y + PORTRAIT_SIZE, 0xFF5A5A5A);
            String name = node.getDisplayName();
            // The box shows the name's first character in upper case, or "?" when the name is
            // empty.
            graphics.drawCenteredString(this.font, name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT),
                    centerX, y + (PORTRAIT_SIZE - this.font.lineHeight) / 2, 0xFFFFFFFF);
        }
        if (!node.isAlive()) {
            // A translucent black layer over the portrait dims it.
            graphics.fill(x, y, x + PORTRAIT_SIZE, y + PORTRAIT_SIZE, 0x99000000);
        }
        graphics.drawCenteredString(this.font, node.getDisplayName(), centerX, y + PORTRAIT_SIZE + 3,
                node.isRoot() ? 0xFFD86A : node.isAlive() ? 0xFFFFFF : 0x909090);
    }

    private static void line(GuiGraphics graphics, int x1, int y1, int x2, int y2) {
        // Adding 1 to the far corner makes a line with equal endpoints 1 px thick, and the min/max
        // lets endpoints come in either order.
        graphics.fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, LINE_COLOR);
    }

    /** Closing the tree ends the conversation it took over from the dialogue screen. */
    @Override
    public void onClose() {
        // This is sent only when the constructor found a dialogue screen.
        if (this.entityId >= 0) {
            PacketDistributor.sendToServer(new CloseFamilyTreePacket(this.entityId));
        }
        super.onClose();
    }
}
