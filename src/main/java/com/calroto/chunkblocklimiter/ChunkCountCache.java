package com.calroto.chunkblocklimiter;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;

/**
 * Counts limited blocks per chunk, counting tile-entity blocks and non-tile blocks separately.
 *
 * <p>Counting a whole chunk is expensive, so per-chunk counts are cached and maintained
 * incrementally. Tile-entity blocks (hoppers, furnaces, spawners, …) are counted via
 * {@link Chunk#getTileEntities(boolean)}, with incremental updates on place/break. Non-tile-entity
 * limited blocks (e.g. pistons, observers) are found by a {@link ChunkSnapshot} scan of every
 * column from the world's minimum height up to the column's highest block.
 *
 * <p>Correctness rests on the listener evicting the affected chunks on
 * {@code BlockPistonExtend/Retract} (a pushed block can change chunk) and on
 * {@code ChunkUnloadEvent} (entries are only valid while the chunk is loaded).
 */
public final class ChunkCountCache {

    private static final class Entry {
        /** Per-limited-material block counts for this chunk. */
        final EnumMap<Material, Integer> counts = new EnumMap<>(Material.class);
        /** True once the tile-entity portion has been seeded from chunk data. */
        boolean tileSeeded;
        /** True once the non-tile portion has been seeded from a snapshot scan. */
        boolean blockSeeded;
    }

    /**
     * World UID to packed chunk key to Entry. Plain HashMaps, so this is used from the server
     * thread only.
     */
    private final Map<UUID, Map<Long, Entry>> worlds = new HashMap<>();

    private static long key(int x, int z) {
        // x fills the low 32 bits, masked so a negative x doesn't sign-extend over z, and z fills
        // the high 32. Example: x = -1, z = 2 gives 0x00000002FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    private Entry entry(Chunk chunk) {
        Map<Long, Entry> w = worlds.get(chunk.getWorld().getUID());
        return w == null ? null : w.get(key(chunk.getX(), chunk.getZ()));
    }

    private Entry entryOrCreate(Chunk chunk) {
        return worlds.computeIfAbsent(chunk.getWorld().getUID(), k -> new HashMap<>())
                .computeIfAbsent(key(chunk.getX(), chunk.getZ()), k -> new Entry());
    }

    /**
     * A null exclusion never matches, so every block state is counted.
     */
    private static boolean isAt(BlockState st, Location excl) {
        return excl != null
                && st.getX() == excl.getBlockX()
                && st.getY() == excl.getBlockY()
                && st.getZ() == excl.getBlockZ();
    }

    /**
     * Seed the tile-entity portion for a chunk: clears the {@code tile} materials, then counts every
     * tile-entity block of those types, skipping the in-flight excluded block.
     */
    private void seedTile(Entry e, Chunk chunk, Set<Material> tile, Location excl) {
        // Clears every tile material, not only the one asked for, because tileSeeded marks the
        // whole tile portion as fresh.
        for (Material m : tile) e.counts.remove(m);
        if (!tile.isEmpty()) {
            for (BlockState st : chunk.getTileEntities(false)) {
                Material t = st.getType();
                if (tile.contains(t) && !isAt(st, excl)) e.counts.merge(t, 1, Integer::sum);
            }
        }
        e.tileSeeded = true;
    }

    /**
     * Seed the non-tile portion: clears the {@code block} materials and scans the chunk for those
     * limited blocks, skipping the in-flight excluded block.
     */
    private void seedBlock(Entry e, Chunk chunk, Set<Material> block, Location excl) {
        for (Material m : block) e.counts.remove(m);
        if (!block.isEmpty()) scanBlocks(chunk, block, e.counts, excl);
        e.blockSeeded = true;
    }

    /**
     * Scan every column of a chunk, from the world's minimum height up to the column's highest
     * block, for the given (non-tile) limited materials, accumulating into {@code out} and
     * skipping the in-flight excluded block. Server thread only.
     */
    private void scanBlocks(Chunk chunk, Set<Material> wanted, EnumMap<Material, Integer> out, Location excl) {
        World world = chunk.getWorld();
        // The first flag includes the height data that getHighestBlockYAt reads.
        ChunkSnapshot snap = chunk.getChunkSnapshot(true, false, false);
        int minY = world.getMinHeight();
        boolean hasExcl = excl != null;
        // & 0xF gives the 0..15 in-chunk coordinate, also for negatives: x = -1 gives 15.
        int exX = hasExcl ? (excl.getBlockX() & 0xF) : -1;
        int exZ = hasExcl ? (excl.getBlockZ() & 0xF) : -1;
        // -1 and MIN_VALUE can never equal a scanned coordinate, so no block is skipped without an
        // exclusion.
        int exY = hasExcl ? excl.getBlockY() : Integer.MIN_VALUE;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = snap.getHighestBlockYAt(x, z);
                // A top below minY means the column is empty.
                if (top < minY) continue;
                for (int y = minY; y <= top; y++) {
                    if (hasExcl && x == exX && y == exY && z == exZ) continue;
                    Material m = snap.getBlockType(x, y, z);
                    if (wanted.contains(m)) out.merge(m, 1, Integer::sum);
                }
            }
        }
    }

    /** Seed only the portion relevant to {@code material} if it isn't already seeded. */
    private void ensureSeeded(Entry e, Chunk chunk, Material material, LimitedMaterials lm, Location excl) {
        if (lm.tile().contains(material)) {
            if (!e.tileSeeded) seedTile(e, chunk, lm.tile(), excl);
        } else if (!e.blockSeeded) {
            seedBlock(e, chunk, lm.block(), excl);
        }
    }

    /**
     * @return true if the portion relevant to {@code material} is already cached for this chunk
     * (by seeding or incremental updates) — i.e. a count mismatch is meaningful, not just a miss.
     */
    public boolean isSeededFor(Chunk chunk, Material material, LimitedMaterials lm) {
        Entry e = entry(chunk);
        if (e == null) return false;
        // Looks up without creating, so a query never allocates an entry.
        return lm.tile().contains(material) ? e.tileSeeded : e.blockSeeded;
    }

    /** Current cached count of {@code material} in {@code chunk} (seeding the needed portion first). */
    public int count(Chunk chunk, Material material, LimitedMaterials lm, Location exclInFlight) {
        Entry e = entryOrCreate(chunk);
        ensureSeeded(e, chunk, material, lm, exclInFlight);
        // Zero counts are removed rather than stored, so absent means 0.
        return e.counts.getOrDefault(material, 0);
    }

    /** Force a fresh scan of the portion relevant to {@code material}, replacing any drifted cache. */
    public int recountFor(Chunk chunk, Material material, LimitedMaterials lm, Location exclInFlight) {
        Entry e = entryOrCreate(chunk);
        if (lm.tile().contains(material)) seedTile(e, chunk, lm.tile(), exclInFlight);
        else seedBlock(e, chunk, lm.block(), exclInFlight);
        return e.counts.getOrDefault(material, 0);
    }

    /**
     * A limited block was just placed: increment if its portion was seeded, otherwise seed it now
     * (the fresh count already includes the just-placed block).
     */
    public void onPlaced(Chunk chunk, Material material, LimitedMaterials lm) {
        // When the place-time check already seeded this chunk, this only increments. An unseeded
        // portion is seeded with no exclusion, so the new block is included.
        Entry e = entryOrCreate(chunk);
        boolean tile = lm.tile().contains(material);
        boolean seeded = tile ? e.tileSeeded : e.blockSeeded;
        if (seeded) {
            e.counts.merge(material, 1, Integer::sum);
        } else if (tile) {
            seedTile(e, chunk, lm.tile(), null);
        } else {
            seedBlock(e, chunk, lm.block(), null);
        }
    }

    /**
     * A limited block was just broken: decrement if its portion is seeded. Unseeded chunks need
     * no adjustment because the block is already absent from any future seed.
     */
    public void onRemoved(Chunk chunk, Material material, LimitedMaterials lm) {
        // Uses entry() so a break in an uncached chunk allocates nothing.
        Entry e = entry(chunk);
        if (e == null) return;
        boolean seeded = lm.tile().contains(material) ? e.tileSeeded : e.blockSeeded;
        if (!seeded) return;
        Integer current = e.counts.get(material);
        if (current == null) return;
        // Never goes negative, and removes at 1 so the counts map stays free of zeros.
        if (current <= 1) e.counts.remove(material);
        else e.counts.put(material, current - 1);
    }

    /** Full fresh recount of every limited material in {@code chunk} (both scans), also reseeding all. */
    public Map<Material, Integer> fullRecount(Chunk chunk, LimitedMaterials lm) {
        Entry e = entryOrCreate(chunk);
        seedTile(e, chunk, lm.tile(), null);
        seedBlock(e, chunk, lm.block(), null);
        return new EnumMap<>(e.counts);
    }

    /** Drop all cached state for a chunk (call on {@code ChunkUnloadEvent} and around piston ops). */
    public void evict(World world, int cx, int cz) {
        Map<Long, Entry> w = worlds.get(world.getUID());
        if (w == null) return;
        w.remove(key(cx, cz));
        // Drops a world's map once its last chunk entry is gone.
        if (w.isEmpty()) worlds.remove(world.getUID());
    }

    public void evict(Chunk chunk) {
        evict(chunk.getWorld(), chunk.getX(), chunk.getZ());
    }

    public void clear() {
        worlds.clear();
    }
}
