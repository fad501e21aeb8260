package com.calroto.chunkblocklimiter;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import org.bukkit.Material;

/**
 * The configured chat messages, as MiniMessage text: the prefix put before plugin replies and the
 * limit-reached message with its {@code <limit>} and {@code <block>} placeholders.
 */
public final class Messages {

    /**
     * One parser shared by every instance.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final String prefix;
    private final String limitReached;

    public Messages(String prefix, String limitReached) {
        this.prefix = prefix;
        this.limitReached = limitReached;
    }

    /** The prefix followed by {@code text}. */
    public Component info(String text) {
        // Prefix and text are parsed as one string, so a tag left open in the prefix also styles
        // the text, and any tags in the text take effect.
        return MINI.deserialize(prefix + text);
    }

    /** {@code text} alone, for the lines of a listing. */
    public Component raw(String text) {
        return MINI.deserialize(text);
    }

    /** The prefixed limit-reached message for {@code block} at {@code limit}. */
    public Component limitReached(Material block, int limit) {
        // The placeholders are inserted unparsed, so a value that looks like a tag shows as plain
        // text.
        return MINI.deserialize(prefix + limitReached,
                Placeholder.unparsed("limit", String.valueOf(limit)),
                Placeholder.unparsed("block", pretty(block)));
    }

    /** A readable block name: BLAST_FURNACE gives "Blast Furnace". */
    public static String pretty(Material material) {
        StringBuilder name = new StringBuilder();
        // Locale.ROOT keeps the lowercasing the same on every system locale. BLAST_FURNACE splits
        // into "blast" and "furnace".
        for (String word : material.name().toLowerCase(Locale.ROOT).split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
