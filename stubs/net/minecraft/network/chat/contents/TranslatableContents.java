// Stand-in for Minecraft's TranslatableContents: a language key with arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

public final class TranslatableContents implements ComponentContents {
    /**
     * A %d placeholder is filled here too, unlike Minecraft, which leaves a pattern holding it
     * unformatted.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public @Nullable String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /** The language's text (or the fallback) with %s / %n$s filled; without either, the key with its args. */
    public String resolve() {
        Language language = Language.getInstance();
        String pattern = language.has(key) ? language.getOrDefault(key) : fallback;
        if (pattern == null) {
            // With no language text and no fallback, this returns the key followed by an argument
            // list, while Minecraft uses the key itself as the pattern and formats it.
            return args.length == 0 ? key
                    : key + Arrays.stream(args).map(TranslatableContents::argText).toList();
        }
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An out-of-range index gives empty text here, while Minecraft then shows the
                // whole pattern unformatted.
                replacement = index >= 0 && index < args.length ? argText(args[index]) : "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && contents.key.equals(key)
                && Objects.equals(contents.fallback, fallback) && Arrays.equals(contents.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
