// Stand-in for Paper's Player (not the real API): a name, a place, granted permissions and an
// inventory; there is no client, so updateInventory has nothing to resend.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;

    public Player(String name, PrintStream out, Location location) {
        super(name, out);
        this.location = location;
    }

    /**
     * Only permissions added here count; Paper's also applies permission defaults and operator
     * status.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void updateInventory() {
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }
}
