/*
 * Checks placement limits through the test server's console: refusal per chunk, counting of tile
 * and non-tile blocks, breaking, per-world overrides, bypass, blocks changed without events,
 * piston moves and chunk unloads. Chunk coordinates are block coordinates >> 4.
 */
package com.calroto.chunkblocklimiter;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.HOPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LimitTest extends ServerTest {

    private static final String REFUSED = "alice: <red>This chunk already has the maximum of ";

    @BeforeEach
    void startServer() throws Exception {
        start("limits:\n  hopper: 2\n  piston: 2\n  chest: 0\n  observer: 1\n"
                + "worlds:\n  world_nether:\n    hopper: 1\n");
        run("join alice world");
    }

    @Test
    void tileBlockIsRefusedOverTheLimitOnlyInItsOwnChunk() {
        // x -1, -2 and -3 lie in chunk -1,0, while z 16 lies in chunk -1,1. That makes the place
        // at -3 the third hopper in its chunk, and the one at z 16 the first in another.
        String out = run("give alice hopper 5", "place alice -1 64 0", "place alice -2 64 0", "place alice -1 64 16",
                "place alice -3 64 0", "inv alice");
        assertTrue(out.contains(REFUSED + "2 Hopper."), out);
        // A cancelled place puts back the block that was there before, here air.
        assertEquals(AIR, blockAt(-3, 64, 0));
        // Five hoppers given and three placed leave two. The refused place takes no item, since
        // Server.place only takes one after an event that was not cancelled.
        assertTrue(out.contains("alice: hand 2 HOPPER"), out);
        assertEquals(HOPPER, blockAt(-1, 64, 16));
    }

    @Test
    void nonTileBlocksAreCountedByTheScanFromTheWorldBottom() {
        // Both pistons are in chunk 0,0, one at the lowest height -64. Pistons are not tile
        // entities, so reaching 2 and refusing the next place needs a block scan that includes y
        // -64.
        String out = run("set world 3 -64 3 piston", "set world 5 100 5 piston", "give alice piston",
                "place alice 4 64 4");
        assertTrue(out.contains(REFUSED + "2 Piston."), out);
    }

    @Test
    void breakingFreesAPlace() {
        // After the break only one hopper remains, so the third place is only the second in the
        // chunk.
        String out = run("give alice hopper 3", "place alice 0 64 0", "place alice 1 64 0", "break alice 0 64 0",
                "place alice 2 64 0");
        assertFalse(out.contains(REFUSED), out);
    }

    @Test
    void worldOverrideWinsInAnyCaseZeroRefusesAndUnlistedIsFree() {
        // The world is named "WORLD_Nether" against the config's "world_nether", and the override
        // of 1 is still expected. Chest's limit of 0 refuses the first chest, and stone, which is
        // not listed, places all three.
        String out = run("join alice WORLD_Nether", "give alice hopper 2", "place alice 0 64 0", "place alice 1 64 0",
                "give alice chest", "place alice 2 64 0", "give alice stone 3", "place alice 3 64 0",
                "place alice 4 64 0", "place alice 5 64 0");
        assertTrue(out.contains("alice placed HOPPER at WORLD_Nether 0 64 0"), out);
        assertTrue(out.contains(REFUSED + "1 Hopper.\n" + REFUSED + "0 Chest.\n"), out);
        assertTrue(out.contains("alice placed STONE at WORLD_Nether 5 64 0"), out);
    }

    @Test
    void bypassPlacesOverTheLimitAndStillCountsForOthers() {
        // Bob's three hoppers go over the limit, yet alice's first place in the same chunk is
        // refused at 2, so bypassed placements still count.
        String out = run("join bob world", "perm bob chunkblocklimiter.bypass", "give bob hopper 3", "place bob 0 64 0",
                "place bob 1 64 0", "place bob 2 64 0", "give alice hopper", "place alice 3 64 0");
        assertTrue(out.contains("bob placed HOPPER at world 2 64 0"), out);
        assertTrue(out.contains(REFUSED + "2 Hopper."), out);
    }

    @Test
    void driftedCountIsRescannedBeforeRefusing() {
        // Air set without an event leaves one hopper in the chunk. The place is expected to
        // succeed, so the stored count of 2 must be checked against the chunk before refusing.
        String out = run("give alice hopper 3", "place alice 0 64 0", "place alice 1 64 0", "set world 0 64 0 air",
                "place alice 2 64 0");
        assertFalse(out.contains(REFUSED), out);
    }

    @Test
    void pistonMovesCountInTheChunkTheBlockLandsIn() {
        // Chunk 1 is counted (0 observers) before the pushes move an observer in, then chunk 0 likewise.
        String out = run("give alice observer 9", "place alice 15 64 5", "place alice 20 64 5", "break alice 20 64 5",
                "push world 15 64 5 east", "place alice 21 64 5");
        assertTrue(out.endsWith(REFUSED + "1 Observer.\n"), out);
        // The pull moves the observer at x 16 back to x 15, into chunk 0, which the place and
        // break just counted.
        out = run("place alice 0 64 5", "break alice 0 64 5", "pull world 16 64 5 west", "place alice 1 64 5");
        assertTrue(out.endsWith(REFUSED + "1 Observer.\n"), out);
    }

    @Test
    void unloadDropsTheCountsSoTheChunkIsScannedAfresh() {
        // The observer is set after the unload without an event, so the refusal shows that the
        // chunk is scanned again.
        String out = run("give alice observer 2", "place alice 0 64 0", "break alice 0 64 0", "unload world 0 0",
                "set world 1 64 1 observer", "place alice 0 64 0");
        assertTrue(out.contains(REFUSED + "1 Observer."), out);
    }
}
