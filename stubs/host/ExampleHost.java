// Stand-in host's example: boots the mod as the game would and reads console commands from standard
// input, printing what the console and the player are sent and which screen the player's client shows
// after each command. "tick N" advances the world N ticks, "op" gives the player permission level 4,
// "say-as-player CMD" runs CMD as the player, "quit" stops.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        GameHost host = GameHost.boot(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Loaded " + host.mods.get(0).getModId() + ": "
                + count(BuiltInRegistries.ENTITY_TYPE.keySet()) + " entity types, "
                + count(BuiltInRegistries.ITEM.keySet()) + " items, "
                + count(BuiltInRegistries.BLOCK.keySet()) + " blocks, "
                + count(PayloadRegistrar.REGISTRATIONS.keySet()) + " payloads. Player "
                + host.player.getGameProfile().getName() + " joined. Type a command.");
        Screen shown = Minecraft.getInstance().screen;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit") || line.equals("stop")) {
                break;
            }
            if (line.startsWith("tick")) {
                String[] parts = line.split("\\s+");
                host.tick(parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
                System.out.println("Ticked to " + host.server.getTickCount());
            } else if (line.equals("op")) {
                host.player.setPermissionLevel(4);
                System.out.println("Made " + host.player.getGameProfile().getName() + " an operator");
            } else if (line.startsWith("say-as-player ")) {
                host.runPlayerCommand(line.substring("say-as-player ".length()));
                host.tick(1);
            } else {
                host.runConsoleCommand(line);
                host.tick(1);
            }
            Screen now = Minecraft.getInstance().screen;
            if (now != shown) {
                System.out.println("[" + host.player.getGameProfile().getName() + "'s screen] "
                        + (now == null ? "none" : now.getClass().getSimpleName() + ": " + now.getTitle().getString()));
                shown = now;
            }
        }
        host.server.stop();
        System.out.println("Stopped");
    }

    private static long count(Iterable<?> ids) {
        return ids.spliterator().getExactSizeIfKnown() >= 0 ? ids.spliterator().getExactSizeIfKnown()
                : java.util.stream.StreamSupport.stream(ids.spliterator(), false).count();
    }
}
