/*
 * Runs the /chunkblocklimiter subcommands and offers tab completion for them. The subcommand is
 * picked case-insensitively from the first argument. The limits subcommand prints the world's
 * defaults overlaid with its overrides. The count subcommand does a fresh full recount of the
 * player's chunk, which also reseeds that chunk's cache entries. When RoseStacker is active and
 * spawners are limited, the spawner figure is replaced with stacked units.
 */
package com.calroto.chunkblocklimiter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles {@code /chunkblocklimiter}:
 * <ul>
 *   <li>{@code reload} — re-read config.yml.</li>
 *   <li>{@code limits} — show the effective per-chunk limits for your world.</li>
 *   <li>{@code count}  — show how many limited blocks are in your current chunk.</li>
 * </ul>
 */
public final class CblCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "limits", "count");

    private final ChunkBlockLimiter plugin;

    public CblCommand(ChunkBlockLimiter plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Messages m = plugin.messages();

        if (args.length == 0) {
            sender.sendMessage(m.info("<gray>Usage: /" + label + " <reload|limits|count>"));
            return true;
        }

        // Lower-casing with Locale.ROOT lets "RELOAD" match "reload" whatever the server's default
        // locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reload();
                // Fetches messages again instead of reusing m, because reload replaces the config
                // and m still holds the old prefix.
                sender.sendMessage(plugin.messages().info("<green>Configuration reloaded."));
            }
            case "limits" -> sendLimits(sender);
            case "count" -> sendCount(sender);
            default -> sender.sendMessage(m.info("<red>Unknown subcommand. Use reload, limits or count."));
        }
        // Always returns true, so Bukkit never adds the usage text from plugin.yml; unknown input
        // gets its own reply instead.
        return true;
    }

    private void sendLimits(CommandSender sender) {
        Messages m = plugin.messages();
        // Limits are looked up per world, and a console sender has no world.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(m.info("<red>Run this in-game to see per-world limits."));
            return;
        }
        Map<Material, Integer> limits = plugin.limits().effectiveLimits(player.getWorld());
        if (limits.isEmpty()) {
            sender.sendMessage(m.info("<gray>No limits configured for <white>"
                    + player.getWorld().getName() + "</white>."));
            return;
        }
        sender.sendMessage(m.info("<aqua>Limits in <white>" + player.getWorld().getName() + "</white>:"));
        limits.forEach((mat, limit) -> sender.sendMessage(
                m.raw("<gray> - <white>" + Messages.pretty(mat) + "</white>: <yellow>" + limit)));
    }

    private void sendCount(CommandSender sender) {
        Messages m = plugin.messages();
        if (!(sender instanceof Player player)) {
            sender.sendMessage(m.info("<red>Run this in-game to count your current chunk."));
            return;
        }
        Chunk chunk = player.getLocation().getChunk();
        Map<Material, Integer> limits = plugin.limits().effectiveLimits(player.getWorld());
        // fullRecount rescans both tile and non-tile portions and returns a new map, so the
        // spawner override below leaves the cache untouched.
        Map<Material, Integer> counts = plugin.cache().fullRecount(chunk, plugin.limits().materials());

        // RoseStacker: show total spawners as stacked units rather than placed blocks.
        if (plugin.roseStacker().isActive() && limits.containsKey(Material.SPAWNER)) {
            // Replaces the placed-block count with the stacked total, the same unit the place-time
            // check compares against the limit.
            counts.put(Material.SPAWNER, plugin.roseStacker().countSpawners(chunk, null));
        }

        sender.sendMessage(m.info("<aqua>Chunk <white>[" + chunk.getX() + ", " + chunk.getZ()
                + "]</white> in <white>" + player.getWorld().getName() + "</white>:"));
        if (limits.isEmpty()) {
            sender.sendMessage(m.raw("<gray> (no limits configured here)"));
            return;
        }
        limits.forEach((mat, limit) -> {
            int have = counts.getOrDefault(mat, 0);
            // Red from have == limit on: with limit 4 and have 4, the next single place fails 4 >
            // 4 - 1 and is denied.
            String color = have >= limit ? "<red>" : "<green>";
            sender.sendMessage(m.raw("<gray> - <white>" + Messages.pretty(mat) + "</white>: "
                    + color + have + "</" + colorStrip(color) + "><gray>/</gray><yellow>" + limit));
        });
    }

    /** "<red>" -> "red", "<green>" -> "green" (for closing the matching tag). */
    private static String colorStrip(String openTag) {
        // Removes both angle brackets, e.g. "<green>" becomes "green".
        return openTag.replace("<", "").replace(">", "");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; prefix "li" yields [limits], and an empty prefix
        // yields all three.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> result = new ArrayList<>();
            for (String s : SUBCOMMANDS) {
                if (s.startsWith(prefix)) result.add(s);
            }
            return result;
        }
        // Later arguments get an empty list, so nothing is suggested for them.
        return List.of();
    }
}
