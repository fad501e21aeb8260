// Stand-in for Paper's Material (not the real API): only the types that the config and the tests
// name, each marked as a block or an item, and as holding a tile entity or not.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(true, false), STONE(true, false), DIRT(true, false), PISTON(true, false), OBSERVER(true, false),
    HOPPER(true, true), CHEST(true, true), FURNACE(true, true), BLAST_FURNACE(true, true), SPAWNER(true, true),
    DIAMOND(false, false);

    private final boolean block;
    final boolean tile;

    Material(boolean block, boolean tile) {
        this.block = block;
        this.tile = tile;
    }

    /** The material of that name, in any case and with or without "minecraft:", or null. */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit's matchMaterial, this stub does not turn spaces into underscores, so
        // "blast furnace" gives null.
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }

    public boolean isBlock() {
        return block;
    }

    public BlockData createBlockData() {
        return () -> tile ? new TileState(this, null) : new BlockState(this, null);
    }
}
