package com.calroto.chunkblocklimiter;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Parsed config.yml: the default per-chunk limit map and optional per-world overrides, plus the
 * messages. Limits are absolute block counts per chunk.
 */
public final class LimitConfig {

    /** A limit value meaning "no per-chunk limit" (also the implicit default for any block not listed). */
    public static final int UNLIMITED = -1;

    private final Map<Material, Integer> defaults;
    /** Lower-cased world name -> (material -> limit). */
    private final Map<String, Map<Material, Integer>> worlds;
    /**
     * Limited materials split by how they must be counted: {@link LimitedMaterials#tile() tile}
     * (tile-entity blocks, counted via the block-entity list) and {@link LimitedMaterials#block()
     * block} (non-tile blocks, counted via a block scan). The union is {@link LimitedMaterials#all() all}.
     */
    private final LimitedMaterials materials;
    private final Messages messages;

    private LimitConfig(Map<Material, Integer> defaults,
                        Map<String, Map<Material, Integer>> worlds,
                        LimitedMaterials materials,
                        Messages messages) {
        this.defaults = defaults;
        this.worlds = worlds;
        this.materials = materials;
        this.messages = messages;
    }

    public static LimitConfig load(ChunkBlockLimiter plugin) {
        Logger log = plugin.getLogger();
        FileConfiguration config = plugin.getConfig();

        Map<Material, Integer> defaults = new EnumMap<>(Material.class);
        // The union of default and per-world materials. A block limited in one world is still
        // tracked and counted in every world.
        EnumSet<Material> allMaterials = EnumSet.noneOf(Material.class);

        ConfigurationSection limitsSec = config.getConfigurationSection("limits");
        if (limitsSec != null) {
            parseSection(limitsSec, defaults, allMaterials, log, "limits");
        }

        Map<String, Map<Material, Integer>> worlds = new HashMap<>();
        ConfigurationSection worldsSec = config.getConfigurationSection("worlds");
        if (worldsSec != null) {
            // Only direct children are read. Each one must itself be a section, or it is skipped.
            for (String worldName : worldsSec.getKeys(false)) {
                ConfigurationSection ws = worldsSec.getConfigurationSection(worldName);
                if (ws == null) continue;
                Map<Material, Integer> wmap = new EnumMap<>(Material.class);
                parseSection(ws, wmap, allMaterials, log, "worlds." + worldName);
                // Worlds left with no valid entries are omitted, so getLimit falls back to the
                // defaults there.
                if (!wmap.isEmpty()) {
                    // Stored lower-cased. getLimit and effectiveLimits lower-case the world name
                    // too, so matching ignores case.
                    worlds.put(worldName.toLowerCase(Locale.ROOT), wmap);
                }
            }
        }

        // Split the limited set by whether the block type holds a tile entity. Tile blocks are
        // counted via the block-entity list; everything else (e.g. pistons, observers) is counted
        // by scanning the chunk.
        EnumSet<Material> tileMats = EnumSet.noneOf(Material.class);
        EnumSet<Material> blockMats = EnumSet.noneOf(Material.class);
        for (Material m : allMaterials) {
            if (isTileEntity(m)) tileMats.add(m);
            else blockMats.add(m);
        }
        if (!blockMats.isEmpty()) {
            log.info("Per-chunk block scan enabled for " + blockMats.size()
                    + " non-tile-entity block type(s) (e.g. pistons/observers).");
        }

        Messages messages = new Messages(
                config.getString("messages.prefix", ""),
                config.getString("messages.limit-reached",
                        "<red>This chunk already has the maximum of <limit> <block>.")
        );

        return new LimitConfig(defaults, worlds, new LimitedMaterials(tileMats, blockMats, allMaterials), messages);
    }

    /** Parse a section of {@code block: limit} entries into {@code target}. */
    private static void parseSection(ConfigurationSection sec,
                                     Map<Material, Integer> target,
                                     Set<Material> allMaterials,
                                     Logger log,
                                     String path) {
        for (String rawKey : sec.getKeys(false)) {
            Material material = Material.matchMaterial(rawKey);
            if (material == null) {
                log.warning("[" + path + "] Unknown block '" + rawKey + "' - skipping.");
                continue;
            }
            if (!material.isBlock()) {
                log.warning("[" + path + "] '" + material.name() + "' is not a placeable block - skipping.");
                continue;
            }
            // Checked first because getInt returns 0 for a non-integer, and 0 would silently
            // forbid the block.
            if (!sec.isInt(rawKey)) {
                log.warning("[" + path + "] Limit for '" + material.name() + "' must be a whole number - skipping.");
                continue;
            }
            int limit = sec.getInt(rawKey);
            // Negatives are rejected, so UNLIMITED (-1) can never be configured. Leaving a block
            // out is the only way to keep it unlimited.
            if (limit < 0) {
                log.warning("[" + path + "] Limit for '" + material.name() + "' is negative - skipping.");
                continue;
            }
            target.put(material, limit);
            allMaterials.add(material);
        }
    }

    /** True if this material's block holds a tile entity (so it can be counted via the block-entity list). */
    private static boolean isTileEntity(Material material) {
        try {
            // Builds a default state to test for a tile entity. Any failure classes the material
            // as non-tile, so it is counted by the snapshot scan.
            return material.createBlockData().createBlockState() instanceof TileState;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Effective per-chunk limit for {@code material} in {@code world}, or {@link #UNLIMITED} for no limit. */
    public int getLimit(World world, Material material) {
        Map<Material, Integer> wmap = worlds.get(world.getName().toLowerCase(Locale.ROOT));
        if (wmap != null) {
            Integer override = wmap.get(material);
            // A world override wins even when it is stricter or looser than the default, including
            // 0.
            if (override != null) return override;
        }
        Integer base = defaults.get(material);
        return base != null ? base : UNLIMITED;
    }

    /** True if {@code material} has any per-chunk limit in {@code world}. */
    public boolean isLimited(World world, Material material) {
        return getLimit(world, material) != UNLIMITED;
    }

    /** The limited materials of both kinds, split by counting method (tile vs block). */
    public LimitedMaterials materials() {
        return materials;
    }

    /** All block types with any limit configured (in any world). */
    public Set<Material> allLimitedMaterials() {
        return materials.all();
    }

    /**
     * The effective per-material limits for {@code world} — the global defaults overlaid with that
     * world's overrides.
     */
    public Map<Material, Integer> effectiveLimits(World world) {
        // A fresh copy, so callers can't change the defaults. EnumMap iterates in Material
        // declaration order, which sets the order of the listing.
        Map<Material, Integer> result = new EnumMap<>(defaults);
        Map<Material, Integer> wmap = worlds.get(world.getName().toLowerCase(Locale.ROOT));
        if (wmap != null) result.putAll(wmap);
        return result;
    }

    public Messages messages() {
        return messages;
    }
}
