/*
 * Bridges to the RoseStacker plugin through reflection so that spawner limits can count stacked
 * spawners and rebuild stacked spawner items. The constructor looks up every needed method once
 * and marks the hook active only if all lookups succeed. When inactive, the counting and item
 * methods return neutral values (0, 1 or null). A failure during a later call is logged once
 * through reportFailure, and the affected spawner or item is treated as a single unit.
 */
package com.calroto.chunkblocklimiter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public final class RoseStackerHook {
    private final boolean active;
    private final Method getApi;
    private final Method getStackedSpawner;
    private final Method getStackSize;
    private final Method getItemStackSize;
    private final Method getSpawnerItemEntityType;
    private final Method createSpawnerItem;
    /**
     * Set by the first invocation failure so that later failures stay silent.
     */
    private boolean reportedFailure;

    public RoseStackerHook(ChunkBlockLimiter plugin) {
        Method apiMethod = null;
        Method stackedSpawnerMethod = null;
        Method stackSizeMethod = null;
        Method itemStackSizeMethod = null;
        Method spawnerItemEntityTypeMethod = null;
        Method createSpawnerItemMethod = null;
        boolean available = false;

        // When RoseStacker is not enabled nothing is looked up, so the hook stays inactive and
        // every Method stays null.
        if (Bukkit.getPluginManager().isPluginEnabled("RoseStacker")) {
            try {
                Class<?> apiClass = Class.forName("dev.rosewood.rosestacker.api.RoseStackerAPI");
                apiMethod = apiClass.getMethod("getInstance");
                stackedSpawnerMethod = apiClass.getMethod("getStackedSpawner", Block.class);

                Class<?> stackedSpawnerClass = Class.forName("dev.rosewood.rosestacker.stack.StackedSpawner");
                stackSizeMethod = stackedSpawnerClass.getMethod("getStackSize");

                Class<?> itemUtilsClass = Class.forName("dev.rosewood.rosestacker.utils.ItemUtils");
                itemStackSizeMethod = itemUtilsClass.getMethod("getStackedItemStackAmount", ItemStack.class);
                spawnerItemEntityTypeMethod = itemUtilsClass.getMethod("getStackedItemEntityType", ItemStack.class);
                createSpawnerItemMethod = itemUtilsClass.getMethod(
                    "getSpawnerAsStackedItemStack",
                    EntityType.class,
                    int.class
                );
                // Reached only after all six lookups succeed, so a partial set of methods never
                // makes the hook active.
                available = true;
            } catch (ReflectiveOperationException exception) {
                plugin.getLogger().log(
                    Level.WARNING,
                    "RoseStacker is enabled, but its spawner API is unavailable; using normal spawner counts.",
                    exception
                );
            }
        }

        // If a lookup threw midway, some Method fields may be non-null, but active is false, so
        // they are never invoked.
        this.active = available;
        this.getApi = apiMethod;
        this.getStackedSpawner = stackedSpawnerMethod;
        this.getStackSize = stackSizeMethod;
        this.getItemStackSize = itemStackSizeMethod;
        this.getSpawnerItemEntityType = spawnerItemEntityTypeMethod;
        this.createSpawnerItem = createSpawnerItemMethod;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sums the stack size of each spawner in the chunk, skipping the block at exclude; for
     * example, a stack of 5 plus an untracked spawner gives 6.
     */
    public int countSpawners(Chunk chunk, Location exclude) {
        if (!active) {
            return 0;
        }

        int total = 0;
        for (BlockState state : chunk.getTileEntities(false)) {
            if (state.getType() != Material.SPAWNER) {
                continue;
            }
            // Only block coordinates are compared, since every state comes from this one chunk.
            if (exclude != null
                && state.getX() == exclude.getBlockX()
                && state.getY() == exclude.getBlockY()
                && state.getZ() == exclude.getBlockZ()) {
                continue;
            }

            try {
                // getInstance is static, so it is invoked with a null receiver; it is fetched
                // again for each spawner.
                Object api = getApi.invoke(null);
                Object stacked = getStackedSpawner.invoke(api, state.getBlock());
                // A null result means RoseStacker has no stack for this block, so it counts as one
                // spawner.
                if (stacked == null) {
                    total++;
                    continue;
                }

                Object stackSize = getStackSize.invoke(stacked);
                // Sizes below 1 and non-numeric results count as 1; for example, 0 becomes 1.
                total += stackSize instanceof Number number ? Math.max(1, number.intValue()) : 1;
            } catch (IllegalAccessException | InvocationTargetException exception) {
                reportFailure(exception);
                total++;
            }
        }
        return total;
    }

    /**
     * Returns the stack amount RoseStacker stores on a spawner item, or 1 for a null item, a
     * non-spawner item or an inactive hook.
     */
    public int spawnerItemStackSize(ItemStack item) {
        if (!active || item == null || item.getType() != Material.SPAWNER) {
            return 1;
        }

        try {
            Object stackSize = getItemStackSize.invoke(null, item);
            return stackSize instanceof Number number ? Math.max(1, number.intValue()) : 1;
        } catch (IllegalAccessException | InvocationTargetException exception) {
            reportFailure(exception);
            return 1;
        }
    }

    /**
     * Builds a new stacked spawner item of the source's mob type; returns null if the hook is
     * inactive, source is null, stackSize is below 1, no entity type is found or the result is not
     * an ItemStack.
     */
    public ItemStack createSpawnerItem(ItemStack source, int stackSize) {
        if (!active || source == null || stackSize < 1) {
            return null;
        }

        try {
            // The entity type is read from the source, so the new item keeps the source spawner's
            // mob.
            Object entityType = getSpawnerItemEntityType.invoke(null, source);
            if (entityType == null) {
                return null;
            }

            Object item = createSpawnerItem.invoke(null, entityType, stackSize);
            return item instanceof ItemStack itemStack ? itemStack : null;
        } catch (IllegalAccessException | InvocationTargetException exception) {
            reportFailure(exception);
            return null;
        }
    }

    /**
     * Logs through the server logger, because the plugin reference is not kept after construction.
     */
    private void reportFailure(ReflectiveOperationException exception) {
        if (!reportedFailure) {
            reportedFailure = true;
            Bukkit.getLogger().log(
                Level.WARNING,
                "Could not read a RoseStacker spawner stack; counting that spawner as one.",
                exception
            );
        }
    }
}
