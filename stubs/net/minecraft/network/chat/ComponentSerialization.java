// Stand-in for Minecraft's ComponentSerialization: codecs for text components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Only maps are read and written here. Minecraft's codec also writes a literal with an empty
     * style and no siblings as a bare string, and it reads a bare string or a list of components.
     * This stub rejects both of those as not a component.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            Map<String, T> map = new LinkedHashMap<>();
            if (input.getContents() instanceof TranslatableContents translatable) {
                map.put("translate", ops.createString(translatable.getKey()));
                if (translatable.getFallback() != null) {
                    map.put("fallback", ops.createString(translatable.getFallback()));
                }
                List<T> args = new ArrayList<>();
                for (Object arg : translatable.getArgs()) {
                    args.add(arg instanceof Component component ? encodeStart(ops, component).getOrThrow()
                            : arg instanceof Number number ? ops.createNumeric(number)
                            : ops.createString(String.valueOf(arg)));
                }
                if (!args.isEmpty()) {
                    map.put("with", ops.createList(args.stream()));
                }
            } else {
                map.put("text", ops.createString(input.getContents().resolve()));
            }
            Style style = input.getStyle();
            // Colour is written as an integer here, while Minecraft writes it as a string holding
            // a format name or a hex code, so data in the two forms does not mix.
            if (style.color() != null) map.put("color", ops.createInt(style.color().value()));
            if (style.bold() != null) map.put("bold", ops.createBoolean(style.bold()));
            if (style.italic() != null) map.put("italic", ops.createBoolean(style.italic()));
            if (style.underlined() != null) map.put("underlined", ops.createBoolean(style.underlined()));
            if (style.strikethrough() != null) map.put("strikethrough", ops.createBoolean(style.strikethrough()));
            if (style.obfuscated() != null) map.put("obfuscated", ops.createBoolean(style.obfuscated()));
            if (!input.getSiblings().isEmpty()) {
                map.put("extra", ops.createList(input.getSiblings().stream().map(s -> encodeStart(ops, s).getOrThrow())));
            }
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                ComponentContents contents;
                if (map.containsKey("translate")) {
                    List<Object> args = new ArrayList<>();
                    if (map.containsKey("with")) {
                        ops.getStream(map.get("with")).getOrThrow().forEach(arg -> args.add(
                                ops.getMap(arg).isSuccess() ? parse(ops, arg).getOrThrow()
                                        : ops.getStringValue(arg).isSuccess() ? ops.getStringValue(arg).getOrThrow()
                                        : ops.getNumberValue(arg).getOrThrow()));
                    }
                    contents = new TranslatableContents(text(ops, map, "translate"),
                            map.containsKey("fallback") ? text(ops, map, "fallback") : null, args.toArray());
                } else if (map.containsKey("text")) {
                    contents = new PlainTextContents(text(ops, map, "text"));
                } else {
                    return DataResult.error(() -> "Not a component: " + input);
                }
                Style style = new Style(map.containsKey("color")
                        ? new TextColor(ops.getNumberValue(map.get("color")).getOrThrow().intValue()) : null,
                        flag(ops, map, "bold"), flag(ops, map, "italic"), flag(ops, map, "underlined"),
                        flag(ops, map, "strikethrough"), flag(ops, map, "obfuscated"));
                List<Component> siblings = new ArrayList<>();
                if (map.containsKey("extra")) {
                    ops.getStream(map.get("extra")).getOrThrow().forEach(s -> siblings.add(parse(ops, s).getOrThrow()));
                }
                return DataResult.success(new MutableComponent(contents, siblings, style));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);

    private ComponentSerialization() {
    }

    private static <T> String text(DynamicOps<T> ops, Map<String, T> map, String key) {
        return ops.getStringValue(map.get(key)).getOrThrow();
    }

    private static <T> Boolean flag(DynamicOps<T> ops, Map<String, T> map, String key) {
        return map.containsKey(key) ? ops.getBooleanValue(map.get(key)).getOrThrow() : null;
    }
}
