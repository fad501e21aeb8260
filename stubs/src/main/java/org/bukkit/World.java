// Stand-in for Paper's World (not the real API): chunks made on first use and kept by their
// coordinates; nothing is generated.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    /**
     * Random for each instance, unlike Paper, which keeps a world's UID across restarts.
     */
    private final UUID uid = UUID.randomUUID();
    private final Server server;
    private final Map<Long, Chunk> chunks = new HashMap<>();

    World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        return Chunk.MIN_Y;
    }

    public boolean isChunkLoaded(int cx, int cz) {
        Chunk chunk = chunks.get(key(cx, cz));
        return chunk != null && chunk.loaded;
    }

    /** The chunk at these chunk coordinates, loading it. */
    public Chunk getChunkAt(int cx, int cz) {
        Chunk chunk = chunks.computeIfAbsent(key(cx, cz), k -> new Chunk(this, cx, cz));
        chunk.loaded = true;
        return chunk;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return getChunkAt(x >> 4, z >> 4).blocks[Chunk.index(x & 15, y, z & 15)];
    }

    public void setType(int x, int y, int z, Material type) {
        getChunkAt(x >> 4, z >> 4).blocks[Chunk.index(x & 15, y, z & 15)] = type;
    }

    /**
     * Only prints a line, where Paper spawns and returns a dropped item entity.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.out.println("Dropped " + item + " at " + location);
    }

    private static long key(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | ((long) cz << 32);
    }
}
