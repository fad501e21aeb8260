package com.calroto.chunkblocklimiter;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ChunkBlockLimiter — per-chunk block placement limits.
 *
 * <p>Players with {@code chunkblocklimiter.bypass} are exempt from the per-chunk placement limit.
 * Configure per-world limits for any {@link org.bukkit.Material} in {@code config.yml}.
 */
public final class ChunkBlockLimiter extends JavaPlugin {

    private LimitConfig limitConfig;
    private ChunkCountCache cache;
    private RoseStackerHook roseStacker;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists, so LimitConfig.load always has a file
        // to read.
        saveDefaultConfig();
        this.limitConfig = LimitConfig.load(this);
        this.cache = new ChunkCountCache();
        this.roseStacker = new RoseStackerHook(this);

        // Registered after all fields are set, because handlers call limits(), cache() and
        // roseStacker().
        getServer().getPluginManager().registerEvents(new BlockLimitListener(this), this);

        PluginCommand cmd = getCommand("chunkblocklimiter");
        // Null when plugin.yml declares no such command. The plugin still enforces limits without
        // it.
        if (cmd != null) {
            CblCommand executor = new CblCommand(this);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }

        getLogger().info("Enabled - limiting " + limitConfig.allLimitedMaterials().size()
                + " block type(s) per chunk.");
    }

    @Override
    public void onDisable() {
        // cache is null if onEnable failed before creating it.
        if (cache != null) cache.clear();
    }

    /** Re-read {@code config.yml} and drop all cached chunk counts. */
    public void reload() {
        reloadConfig();
        this.limitConfig = LimitConfig.load(this);
        // Cleared because the tile/block split and the limited set may have changed, which would
        // leave cached counts inconsistent.
        if (cache != null) cache.clear();
    }

    public LimitConfig limits() {
        return limitConfig;
    }

    public ChunkCountCache cache() {
        return cache;
    }

    public RoseStackerHook roseStacker() {
        return roseStacker;
    }

    /**
     * Follows the current LimitConfig, so callers get the reloaded messages.
     */
    public Messages messages() {
        return limitConfig.messages();
    }
}
