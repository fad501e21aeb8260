// Stand-in for Paper's JavaPlugin (not the real API): a plug-in's name, commands, logger, data
// folder plugins/<name>/ and config.yml, set up by the stand-in PluginManager before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private List<String> softDepend;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private URLClassLoader loader;
    private File configFile;
    private Logger logger;
    private FileConfiguration config;

    /** Sets the plug-in up from its plugin.yml; loader is the one its jar was loaded in. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, Map<String, Object> description, URLClassLoader loader) {
        this.server = server;
        this.loader = loader;
        this.name = (String) description.get("name");
        this.softDepend = (List<String>) description.getOrDefault("softdepend", List.of());
        this.configFile = new File(server.getFolder(), "plugins/" + name + "/config.yml");
        this.logger = server.createLogger(name);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, settings) ->
                commands.put(command, new PluginCommand(command,
                        settings == null ? List.of() : (List<String>) settings.getOrDefault("aliases", List.of()))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Collection<PluginCommand> getCommands() {
        return commands.values();
    }

    /** The command that plugin.yml declares under this name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Copies the plug-in's own config.yml into its data folder, only when none is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        // A jar without config.yml gives a NullPointerException here; Paper's throws
        // IllegalArgumentException.
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Reads the file alone; Paper's also sets the jar's config.yml as defaults for missing
        // keys.
        Map<?, ?> values = Map.of();
        try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
            Map<?, ?> loaded = new Yaml().load(reader);
            if (loaded != null) values = loaded;
        } catch (IOException | YAMLException e) {
            logger.log(Level.SEVERE, "Cannot load " + configFile, e);
        }
        config = new FileConfiguration(values);
    }
}
