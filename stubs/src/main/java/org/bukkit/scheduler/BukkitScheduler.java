// Stand-in for Paper's BukkitScheduler (not the real API): a task given to runTask runs on the next
// tick, which the stand-in server starts after each console line.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Runnable> next = new ArrayList<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        // The plugin argument is ignored; Paper's refuses tasks from disabled plug-ins.
        next.add(task);
    }

    /** Runs the tasks given before this tick; those they give run on the tick after. */
    public void tick() {
        List<Runnable> tasks = List.copyOf(next);
        next.clear();
        tasks.forEach(Runnable::run);
    }
}
