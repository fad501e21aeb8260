// Stand-in for Paper's Location (not the real API): a whole-block place in a world.
package org.bukkit;

public record Location(World world, int x, int y, int z) {

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return x;
    }

    public int getBlockY() {
        return y;
    }

    public int getBlockZ() {
        return z;
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public String toString() {
        // Prints "world x y z", while Bukkit's Location prints "Location{world=...,x=...}".
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
