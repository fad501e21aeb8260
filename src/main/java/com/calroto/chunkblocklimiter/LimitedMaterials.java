package com.calroto.chunkblocklimiter;

import java.util.Set;

import org.bukkit.Material;

/**
 * The block materials that have a per-chunk limit, split by how they are counted:
 * <ul>
 *   <li>{@link #tile() tile} — materials that carry a tile entity (hoppers, furnaces, spawners, …).
 *       These are counted via {@link org.bukkit.Chunk#getTileEntities(boolean)}.</li>
 *   <li>{@link #block() block} — materials with no tile entity (e.g. pistons, observers). These are
 *       counted by a {@link org.bukkit.ChunkSnapshot} scan plus incremental place/break tracking.</li>
 * </ul>
 *
 * @param tile  tile-entity materials (counted via block-entity scans)
 * @param block non-tile blocks (counted by a snapshot scan)
 * @param all   union of {@code tile} and {@code block}; every configured limited material
 */
public record LimitedMaterials(Set<Material> tile, Set<Material> block, Set<Material> all) {
}
