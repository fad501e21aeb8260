// Stand-in for RoseStacker's API (not the real one): a stacked spawner for each spawner placed,
// with the stack size of the item it was placed from, dropped when the spawner is broken.
package dev.rosewood.rosestacker.api;

import java.util.HashMap;
import java.util.Map;

import dev.rosewood.rosestacker.stack.StackedSpawner;
import dev.rosewood.rosestacker.utils.ItemUtils;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public final class RoseStackerAPI implements Listener {
    private static RoseStackerAPI instance;
    private final Map<Block, StackedSpawner> spawners = new HashMap<>();

    /** A new, empty API for the stand-in plug-in that is being enabled. */
    public static RoseStackerAPI start() {
        instance = new RoseStackerAPI();
        return instance;
    }

    public static RoseStackerAPI getInstance() {
        return instance;
    }

    /** The stacked spawner at this block, or null where none was placed. */
    public StackedSpawner getStackedSpawner(Block block) {
        return spawners.get(block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (event.getBlockPlaced().getType() == Material.SPAWNER) {
            spawners.put(event.getBlockPlaced(),
                    new StackedSpawner(ItemUtils.getStackedItemStackAmount(event.getItemInHand())));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        spawners.remove(event.getBlock());
    }
}
