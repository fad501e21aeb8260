/*
 * Starts the plugin without a config and expects it to write config.yml and log its enable lines.
 * It then restarts with one valid and four bad limit entries and expects one warning per bad
 * entry.
 */
package com.calroto.chunkblocklimiter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

    @Test
    void enablesWithTheBundledConfigThenSkipsBadEntriesWithAWarningEach() throws Exception {
        String out = start(null);
        assertTrue(Files.exists(dir.resolve("plugins/ChunkBlockLimiter/config.yml")));
        assertTrue(out.contains("[ChunkBlockLimiter] Per-chunk block scan enabled for 1 non-tile-entity"), out);
        assertTrue(out.contains("[ChunkBlockLimiter] Enabled - limiting 3 block type(s) per chunk."), out);
        // Stopped by hand so that the second start, in the same folder, replaces this server;
        // @AfterEach stops that second one.
        server.stop();

        // Only hopper: 2 is valid here. unobtainium is not a Material, DIAMOND is not a block,
        // "lots" is not a number and -3 is negative, so the expected count is 1 block type.
        writeConfig("limits:\n  unobtainium: 1\n  diamond: 1\n  chest: lots\n  furnace: -3\n  hopper: 2\n");
        out = start(null);
        assertTrue(out.contains("WARNING: [limits] Unknown block 'unobtainium' - skipping."), out);
        assertTrue(out.contains("WARNING: [limits] 'DIAMOND' is not a placeable block - skipping."), out);
        assertTrue(out.contains("WARNING: [limits] Limit for 'CHEST' must be a whole number - skipping."), out);
        assertTrue(out.contains("WARNING: [limits] Limit for 'FURNACE' is negative - skipping."), out);
        assertTrue(out.contains("Enabled - limiting 1 block type(s) per chunk."), out);
    }
}
