// Stand-in for Minecraft 1.21.1's Component: only the members this project calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;

/**
 * A piece of chat text: literal or translatable contents, a style and appended siblings. No language file is
 * loaded, so {@link #getString()} shows a translatable as its key, or as its fallback (with %s / %1$s filled in
 * from the arguments) when one was given.
 */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    /**
     * The game's JSON form: {"text":..} or {"translate":..,"fallback":..,"with":[..]}, style keys inline (colour as
     * "#RRGGBB", "clickEvent", "hoverEvent" with show_text) and "extra" siblings.
     * Non-component arguments are written, and read back, as strings.
     */
    final class Serializer {
        /**
         * Ignores registries, which the game's serializer uses for its codec.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return write(component).toString();
        }

        /** The component in {@code json}, or null when it is JSON null or cannot be read as a component. */
        @Nullable
        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            try {
                JsonElement element = JsonParser.parseString(json);
                return element.isJsonNull() ? null : read(element);
            } catch (RuntimeException e) {
                // Malformed or non-component JSON gives null here, where the game's fromJson
                // throws.
                return null;
            }
        }

        private static JsonElement write(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.key == null) {
                // A plain literal is always written as an object here; the game collapses an
                // unstyled literal with no siblings to a bare JSON string.
                o.addProperty("text", c.text);
            } else {
                o.addProperty("translate", c.key);
                if (c.fallback != null) {
                    o.addProperty("fallback", c.fallback);
                }
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.args) {
                        with.add(arg instanceof Component a ? write(a) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    o.add("with", with);
                }
            }
            Style s = c.getStyle();
            if (s.getColor() != null) {
                // Colours are always written as hex; the game writes a named text colour, such as
                // red, by its name.
                o.addProperty("color", String.format("#%06X", s.getColor()));
            }
            if (s.getClickEvent() != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.getClickEvent().getAction().name().toLowerCase());
                e.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", e);
            }
            HoverEvent hoverEvent = s.getHoverEvent();
            Component hover = hoverEvent == null ? null : hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT);
            if (hover != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", HoverEvent.Action.SHOW_TEXT.getName());
                e.add("contents", write(hover));
                o.add("hoverEvent", e);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                c.getSiblings().forEach(sibling -> extra.add(write(sibling)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return literal(element.getAsString());
            }
            // A JSON array is not read as a component here, unlike the game, which takes its first
            // element and appends the rest as siblings.
            JsonObject o = element.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = literal(o.get("text").getAsString());
            } else {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : read(with.get(i));
                }
                c = new MutableComponent(null, o.get("translate").getAsString(),
                        o.has("fallback") ? o.get("fallback").getAsString() : null, args);
            }
            Style s = Style.EMPTY;
            if (o.has("color")) {
                s = s.withColor(Integer.parseInt(o.get("color").getAsString().substring(1), 16));
            }
            if (o.has("clickEvent")) {
                JsonObject e = o.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.valueOf(e.get("action").getAsString().toUpperCase());
                s = s.withClickEvent(new ClickEvent(action, e.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                JsonObject e = o.getAsJsonObject("hoverEvent");
                if (HoverEvent.Action.SHOW_TEXT.getName().equals(e.get("action").getAsString())) {
                    s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, read(e.get("contents"))));
                }
            }
            c.setStyle(s);
            if (o.has("extra")) {
                o.getAsJsonArray("extra").forEach(extra -> c.append(read(extra)));
            }
            return c;
        }
    }
}
