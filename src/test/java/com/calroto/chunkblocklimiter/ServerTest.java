package com.calroto.chunkblocklimiter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in server in a temporary folder with this plug-in, loaded from target/classes. */
abstract class ServerTest {

    /**
     * A fresh folder per test, so plug-in data and config never carry over between tests.
     */
    @TempDir
    Path dir;
    Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts the server with this plug-in and then the given flags, after writing config (when not null) as the plug-in's config.yml. */
    String start(String config, String... flags) throws Exception {
        // Written before the start, so the plug-in reads it on enable instead of saving its
        // bundled config.
        if (config != null) writeConfig(config);
        server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        // target/classes is resolved from the working directory, so the plug-in must be built
        // there first. The flags come after it.
        server.start(Stream.concat(Stream.of("target/classes"), Stream.of(flags)).toArray(String[]::new));
        return printed();
    }

    void writeConfig(String config) throws IOException {
        Path file = dir.resolve("plugins/ChunkBlockLimiter/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Each line also runs the next tick's tasks, so tasks a line schedules have already run
        // when this returns.
        for (String line : lines) server.console(line);
        return printed();
    }

    Material blockAt(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z).getType();
    }

    private String printed() {
        String printed = out.toString(StandardCharsets.UTF_8);
        // Cleared so each call returns only what its own lines printed.
        out.reset();
        return printed;
    }

    @AfterEach
    void stop() {
        // Null when no server was started.
        if (server != null) server.stop();
    }
}
