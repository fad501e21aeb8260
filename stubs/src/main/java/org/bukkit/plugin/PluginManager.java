// Stand-in for Paper's PluginManager (not the real API): loads, enables and disables plug-ins,
// finds their commands, and calls events on their @EventHandler methods from LOWEST to MONITOR.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(EventHandler settings, Listener listener, Method method, JavaPlugin plugin) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<JavaPlugin> enabled = new LinkedHashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Reads the plugin.yml of a plug-in jar or classes folder and creates its main class in a class loader of its own. */
    public void loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) throw new IOException(file + " holds no plugin.yml");
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        Object plugin = loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        addPlugin((JavaPlugin) plugin, description, loader);
    }

    public void addPlugin(JavaPlugin plugin, Map<String, Object> description, URLClassLoader loader) {
        plugin.init(server, description, loader);
        plugins.add(plugin);
    }

    /** Enables each plug-in after the loaded ones that its softdepend names. */
    public void enablePlugins() {
        List<JavaPlugin> waiting = new ArrayList<>(plugins);
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.stream()
                    .filter(p -> waiting.stream().noneMatch(other -> p.getSoftDepend().contains(other.getName())))
                    .findFirst().orElse(waiting.get(0));
            waiting.remove(next);
            next.getLogger().info("Enabling " + next.getName());
            try {
                next.onEnable();
                enabled.add(next);
            } catch (RuntimeException e) {
                next.getLogger().log(Level.SEVERE, "Error enabling " + next.getName(), e);
            }
        }
    }

    /** Disables the enabled plug-ins, the last enabled first. */
    public void disablePlugins() {
        List<JavaPlugin> order = new ArrayList<>(enabled);
        for (int i = order.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = order.get(i);
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        enabled.clear();
        handlers.clear();
    }

    public boolean isPluginEnabled(String name) {
        return enabled.stream().anyMatch(p -> p.getName().equals(name));
    }

    /** The command of an enabled plug-in that has this name or alias, or null. */
    public PluginCommand getCommand(String label) {
        for (JavaPlugin plugin : enabled) {
            for (PluginCommand command : plugin.getCommands()) {
                if (command.getName().equalsIgnoreCase(label)
                        || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) return command;
            }
        }
        return null;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Public methods only, inherited ones included; Paper's also registers the listener
        // class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null) handlers.add(new Handler(settings, listener, method, plugin));
        }
        // A stable sort, so handlers of one priority run in the order they were registered.
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            // A handler with no parameter throws here on the first event; Paper's rejects wrong
            // handler signatures at registration.
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.settings().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            }
        }
    }
}
