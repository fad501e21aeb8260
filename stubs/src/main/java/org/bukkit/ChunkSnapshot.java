// Stand-in for Paper's ChunkSnapshot (not the real API): a copy of a chunk's block types.
package org.bukkit;

public class ChunkSnapshot {
    private final Material[] blocks;

    ChunkSnapshot(Material[] blocks) {
        this.blocks = blocks;
    }

    /** The y of the column's highest non-air block, or one below the minimum height if it has none. */
    public int getHighestBlockYAt(int x, int z) {
        int y = Chunk.MAX_Y;
        while (y >= Chunk.MIN_Y && getBlockType(x, y, z) == Material.AIR) y--;
        return y;
    }

    public Material getBlockType(int x, int y, int z) {
        return blocks[Chunk.index(x, y, z)];
    }
}
