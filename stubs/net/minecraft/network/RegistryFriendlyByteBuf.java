// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: only the members this project calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The packet buffer of play payloads; the game's also carries the registries, which no codec here reads. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
