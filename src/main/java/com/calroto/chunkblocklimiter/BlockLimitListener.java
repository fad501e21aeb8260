package com.calroto.chunkblocklimiter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces the per-chunk limits.
 * <ul>
 *   <li>{@link BlockPlaceEvent} — denies placement over the limit; increments the cache once placed.</li>
 *   <li>{@link BlockBreakEvent} — decrement the cache.</li>
 *   <li>{@link BlockPistonExtendEvent}/{@link BlockPistonRetractEvent} — evict affected chunks
 *       (the pushed block itself may change chunk).</li>
 *   <li>{@link ChunkUnloadEvent} — evict a chunk's cached counts.</li>
 * </ul>
 * Players with {@code chunkblocklimiter.bypass} are exempt from the place-time limit.
 */
public final class BlockLimitListener implements Listener {

    private final ChunkBlockLimiter plugin;

    /**
     * Pending partial-stack placements: the original in-hand item and the remainder to give back
     * to the player once the event has finished. Keyed by the placed block.
     */
    private record PendingPartial(ItemStack originalItem, ItemStack remainder) {}

    /**
     * Entries are added at LOWEST in onBlockPlace and always removed at MONITOR in
     * finishPartialPlacement, so the map holds at most the placements whose events are still in
     * progress.
     */
    private final Map<Block, PendingPartial> partialPlacements = new HashMap<>();

    public BlockLimitListener(ChunkBlockLimiter plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST so the limit is checked before other handlers act on the place. ignoreCancelled skips
     * places that are already denied.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // Bypass players skip only this check. The MONITOR handler still counts their blocks, so
        // those blocks use up other players' allowance in the chunk.
        if (player.hasPermission("chunkblocklimiter.bypass")) return;

        Block placed = event.getBlockPlaced();
        Material type = placed.getType();

        LimitConfig limits = plugin.limits();
        int limit = limits.getLimit(placed.getWorld(), type);
        // Only an absent entry is unlimited. A configured 0 is a real limit, and with incoming 1
        // the test below (count > -1) always denies.
        if (limit == LimitConfig.UNLIMITED) return;

        Chunk chunk = placed.getChunk();
        LimitedMaterials lm = limits.materials();
        // The placed block's type is read from the world, so the block is already there. Seeding
        // skips this location so the count covers only pre-existing blocks.
        Location placedAt = placed.getLocation();
        ChunkCountCache cache = plugin.cache();

        // How many blocks this single click adds to the chunk. RoseStacker stacks spawners, so
        // one spawner item can carry up to its stack size; a plain block always adds exactly one.
        // Everything below is counted and compared in those blocks, never in items/clicks.
        int incoming = 1;
        int count;
        if (type == Material.SPAWNER && plugin.roseStacker().isActive()) {
            // Count stacked values so a stack is never allowed to blow past the limit.
            count = plugin.roseStacker().countSpawners(chunk, placedAt);
            incoming = plugin.roseStacker().spawnerItemStackSize(event.getItemInHand());
        } else {
            // Read before count(), which seeds on a miss. A fresh seed is already ground truth;
            // only an incrementally kept count is worth re-scanning.
            boolean wasSeeded = cache.isSeededFor(chunk, type, lm);
            count = cache.count(chunk, type, lm, placedAt);
            // A count at/over the limit that came from the incremental path may have drifted.
            // Re-scan once to get the ground truth before denying.
            if (count >= limit && wasSeeded) {
                count = cache.recountFor(chunk, type, lm, placedAt);
            }
        }

        // Same as count + incoming > limit. Example: limit 10, count 8, incoming 3 gives 8 > 7, so
        // at most 2 of the 3 fit.
        if (count > limit - incoming) {
            // Would exceed the limit with this click. Try a partial-stack place if there is room left.
            if (type == Material.SPAWNER && plugin.roseStacker().isActive() && count < limit) {
                int allowed = limit - count; // blocks we can still take

                // Split the in-hand item into the allowed part and the remainder.
                ItemStack original = event.getItemInHand().clone();
                ItemStack allowedStack = plugin.roseStacker().createSpawnerItem(original, allowed);
                ItemStack remainderStack = plugin.roseStacker().createSpawnerItem(original, incoming - allowed);

                // If either split item can't be built, fall through and cancel the whole place.
                if (allowedStack != null && remainderStack != null) {
                    // Shrink the hand (to the allowed part) and let the place go through; the
                    // remainder is returned to the player at MONITOR.
                    replaceItem(event.getItemInHand(), allowedStack);
                    partialPlacements.put(placed, new PendingPartial(original, remainderStack));
                    return;
                }
            }

            // Whole incoming block(s) don't fit.
            event.setCancelled(true);
            // Resyncs the client, which has already shown the item as used.
            player.updateInventory();
            player.sendMessage(plugin.messages().limitReached(type, limit));
        }
    }

    /**
     * Counts only places that went through, including bypass ones. The filter is the union over
     * all worlds, not this world's limits.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlaceMonitor(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        Material type = block.getType();
        LimitedMaterials lm = plugin.limits().materials();
        if (!lm.all().contains(type)) return;
        plugin.cache().onPlaced(block.getChunk(), type, lm);
    }

    /**
     * Give a partially-placed stack's remainder back to the player once the event is settled at
     * {@link EventPriority#MONITOR}. If the place was cancelled after our split, restore the
     * original item instead.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void finishPartialPlacement(BlockPlaceEvent event) {
        // This handler has no ignoreCancelled, so it also runs for places cancelled after the
        // split and can restore the item and clear the entry.
        PendingPartial pending = partialPlacements.remove(event.getBlockPlaced());
        if (pending == null) return;

        if (event.isCancelled()) {
            replaceItem(event.getItemInHand(), pending.originalItem());
            event.getPlayer().updateInventory();
            return;
        }

        // Defer to the next tick; anything that doesn't fit is dropped at the player.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Map<Integer, ItemStack> overflow = event.getPlayer().getInventory().addItem(pending.remainder());
            overflow.values().forEach(item -> event.getPlayer().getWorld()
                    .dropItemNaturally(event.getPlayer().getLocation(), item));
            event.getPlayer().updateInventory();
        });
    }

    /**
     * At MONITOR the block still holds its broken type, so the right material is decremented.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Material type = block.getType();
        LimitedMaterials lm = plugin.limits().materials();
        if (!lm.all().contains(type)) return;
        plugin.cache().onRemoved(block.getChunk(), type, lm);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        handlePiston(event.getBlocks(), event.getDirection());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        handlePiston(event.getBlocks(), event.getDirection());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnload(ChunkUnloadEvent event) {
        plugin.cache().evict(event.getChunk());
    }

    /**
     * A piston push/pull can change which chunk a limited block lives in without any block-place
     * event. For every moved limited block, evict its own chunk plus the chunks one step forward
     * and back along the movement direction, so the next place-time check re-counts from scratch.
     */
    private void handlePiston(List<Block> pushed, BlockFace direction) {
        if (pushed.isEmpty()) return;
        Set<Material> limited = plugin.limits().materials().all();
        if (limited.isEmpty()) return;

        ChunkCountCache cache = plugin.cache();
        // Up and down give 0/0, so only the block's own chunk is evicted.
        int dx = direction.getModX();
        int dz = direction.getModZ();

        for (Block b : pushed) {
            if (!limited.contains(b.getType())) continue;
            World world = b.getWorld();
            int bx = b.getX();
            int bz = b.getZ();

            // >> 4 is floor division by 16, also for negatives: x = -1 gives chunk -1, x = 16
            // gives chunk 1.
            evictIfLoaded(cache, world, bx >> 4, bz >> 4);
            if (dx != 0 || dz != 0) {
                // Evicting both neighbours covers a move toward either side, whichever way the
                // listed positions relate to the direction.
                evictIfLoaded(cache, world, (bx + dx) >> 4, (bz + dz) >> 4);
                evictIfLoaded(cache, world, (bx - dx) >> 4, (bz - dz) >> 4);
            }
        }
    }

    /**
     * Cache entries exist only for loaded chunks, because unloads evict them.
     */
    private static void evictIfLoaded(ChunkCountCache cache, World world, int cx, int cz) {
        if (world.isChunkLoaded(cx, cz)) {
            cache.evict(world, cx, cz);
        }
    }

    /**
     * Copies amount and meta but not type, so target must already be the same material as source.
     */
    private static void replaceItem(ItemStack target, ItemStack source) {
        target.setAmount(source.getAmount());
        target.setItemMeta(source.getItemMeta());
    }
}
