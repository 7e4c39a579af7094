// Stand-in for Minecraft 1.21.1's TicketType: why a chunk is kept loaded.
package net.minecraft.server.level;

public final class TicketType<T> {
    public static final TicketType<Integer> POST_TELEPORT = new TicketType<>("post_teleport");
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
