// Stand-in for a Paper server (not the real one), for ChunkBlockLimiter's tests and tries. It loads
// plug-in jars or classes folders as Paper does, then runs console lines from standard input
// against worlds of bare block types; no Minecraft is rebuilt. The console commands are listed in
// the README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dev.rosewood.rosestacker.RoseStacker;
import dev.rosewood.rosestacker.utils.ItemUtils;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final PrintStream out;
    private final File folder;
    private final Logger logger;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console;

    /** A server whose plug-ins keep their data under folder and which prints to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.logger = createLogger("Server");
        this.console = new CommandSender("CONSOLE", out);
        // Each new Server replaces the static one. Paper's Bukkit.setServer refuses a second
        // server.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.console(line);
        }
        server.stop();
    }

    /** Loads the plug-in jars or classes folders named (and RoseStacker's stand-in for --rosestacker), then enables them. */
    public void start(String... args) throws Exception {
        for (String arg : args) {
            if (arg.equals("--rosestacker")) pluginManager.addPlugin(new RoseStacker(), Map.of("name", "RoseStacker"), null);
            else pluginManager.loadPlugin(new File(arg));
        }
        pluginManager.enablePlugins();
        logger.info("Done; type stop to quit.");
    }

    public void stop() {
        pluginManager.disablePlugins();
    }

    /** Runs one console line, then the next tick's tasks. */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> players.put(a[1], new Player(a[1], out, new Location(getWorld(a[2]), 0, 64, 0)));
                case "perm" -> player(a[1]).addPermission(a[2]);
                case "tp" -> player(a[1]).teleport(block(player(a[1]).getWorld(), a, 2).getLocation());
                case "give" -> give(player(a[1]), a);
                case "inv" -> out.println(a[1] + ": " + player(a[1]).getInventory());
                case "place" -> place(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "break" -> breakBlock(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "set" -> block(getWorld(a[1]), a, 2).setType(material(a[5]));
                case "push", "pull" -> piston(block(getWorld(a[1]), a, 2),
                        BlockFace.valueOf(a[5].toUpperCase(Locale.ROOT)), a[0].equals("push"));
                case "unload" -> unload(getWorld(a[1]).getChunkAt(Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                case "as", "tab" -> command(player(a[1]), line.stripLeading().split(" +", 3)[2], a[0].equals("tab"));
                default -> command(console, line.trim(), false);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        // Tasks run only after each console line, not 20 times a second as on Paper.
        scheduler.tick();
    }

    private void command(CommandSender sender, String commandLine, boolean complete) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            out.println("Unknown command: " + words[0]);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (complete) {
            out.println(sender.getName() + " tab: "
                    + command.getTabCompleter().onTabComplete(sender, command, words[0], args));
        } else {
            command.getExecutor().onCommand(sender, command, words[0], args);
        }
    }

    /** give player material [amount] [entity stack-size]: the item goes into the hand, the one held before into the inventory. */
    private void give(Player player, String[] a) {
        ItemStack item = a.length > 5
                ? ItemUtils.getSpawnerAsStackedItemStack(EntityType.valueOf(a[4].toUpperCase(Locale.ROOT)), Integer.parseInt(a[5]))
                : new ItemStack(material(a[2]), 1);
        item.setAmount(a.length > 3 ? Integer.parseInt(a[3]) : 1);
        PlayerInventory inventory = player.getInventory();
        if (inventory.getItemInMainHand() != null) inventory.addItem(inventory.getItemInMainHand());
        inventory.setItemInMainHand(item);
    }

    /** Sets the block first, calls the event, puts the old block back if it was cancelled, else takes one item from the hand. */
    private void place(Player player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || !hand.getType().isBlock()) throw new IllegalArgumentException(player.getName() + " holds no block");
        Material before = block.getType();
        block.setType(hand.getType());
        if (call(new BlockPlaceEvent(block, hand, player)).isCancelled()) {
            block.setType(before);
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
        out.println(player.getName() + " placed " + block.getType() + " at " + block.getLocation());
    }

    private void breakBlock(Player player, Block block) {
        if (call(new BlockBreakEvent(block)).isCancelled()) return;
        out.println(player.getName() + " broke " + block.getType() + " at " + block.getLocation());
        block.setType(Material.AIR);
    }

    /** Push moves the row of blocks from first up to the first air, pull the first block alone, one step toward direction. */
    private void piston(Block first, BlockFace direction, boolean push) {
        List<Block> moving = new ArrayList<>();
        // The push takes the whole row up to the first air, with no 12-block limit as a real
        // piston has, and without checking for unmovable blocks.
        for (Block b = first; b.getType() != Material.AIR && (push || moving.isEmpty()); b = b.getRelative(direction)) {
            moving.add(b);
        }
        Event event = push ? new BlockPistonExtendEvent(moving, direction) : new BlockPistonRetractEvent(moving, direction);
        if (call(event).isCancelled()) return;
        List<Material> types = moving.stream().map(Block::getType).toList();
        moving.forEach(b -> b.setType(Material.AIR));
        for (int i = 0; i < moving.size(); i++) moving.get(i).getRelative(direction).setType(types.get(i));
        out.println("moved " + types + " " + direction);
    }

    private void unload(Chunk chunk) {
        call(new ChunkUnloadEvent(chunk));
        chunk.loaded = false;
    }

    private Event call(Event event) {
        pluginManager.callEvent(event);
        return event;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + "; use join first");
        return player;
    }

    private static Block block(World world, String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    /** The world of this name, made on first use. */
    public World getWorld(String name) {
        // Unlike Paper, where getWorld gives null for a world that is not loaded, any name makes a
        // new empty world here. Names are matched exactly, including case.
        return worlds.computeIfAbsent(name, n -> new World(n, this));
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A logger that prints "[name] message" lines, with the level in front of all but INFO. */
    public Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ")
                        + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }
}
