// Stand-in for Paper's Bukkit (not the real API): static access to the one running stand-in Server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    /**
     * Set again by every new Server in this stub, whereas Bukkit.setServer throws once a server is
     * set.
     */
    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Logger getLogger() {
        return server.getLogger();
    }
}
