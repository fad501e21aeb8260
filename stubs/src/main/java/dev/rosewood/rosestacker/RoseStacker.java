// Stand-in for the RoseStacker plug-in (not the real one): the stand-in server enables it for
// --rosestacker; it only keeps the stacked spawners that RoseStackerAPI hands out.
package dev.rosewood.rosestacker;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import org.bukkit.plugin.java.JavaPlugin;

public class RoseStacker extends JavaPlugin {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(RoseStackerAPI.start(), this);
    }
}
