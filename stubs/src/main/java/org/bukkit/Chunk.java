// Stand-in for Paper's Chunk (not the real API): a 16 x 16 column of block types from y -64 to 319,
// kept while it is unloaded, loaded again when it is next touched.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;

public class Chunk {
    static final int MIN_Y = -64;
    static final int MAX_Y = 319;

    private final World world;
    private final int x;
    private final int z;
    final Material[] blocks = new Material[16 * 16 * (MAX_Y - MIN_Y + 1)];
    boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        Arrays.fill(blocks, Material.AIR);
    }

    static int index(int x, int y, int z) {
        return ((y - MIN_Y) * 16 + z) * 16 + x;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * This stub ignores useSnapshot. Paper returns snapshot copies of the states when it is true
     * and live states when it is false.
     */
    public BlockState[] getTileEntities(boolean useSnapshot) {
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i].tile) {
                states.add(new TileState(blocks[i],
                        world.getBlockAt(x * 16 + i % 16, i / 256 + MIN_Y, z * 16 + i / 16 % 16)));
            }
        }
        return states.toArray(new BlockState[0]);
    }

    public ChunkSnapshot getChunkSnapshot(boolean includeMaxBlockY, boolean includeBiome, boolean includeBiomeTemp) {
        return new ChunkSnapshot(blocks.clone());
    }
}
