/*
 * Checks spawner limits when the RoseStacker plug-in is enabled by --rosestacker. Spawners then
 * count by the stack size of the item they were placed from, under a limit of 10. "give alice
 * spawner 1 pig N" builds one spawner item carrying stack size N. The last test runs without
 * RoseStacker, and each spawner counts once.
 */
package com.calroto.chunkblocklimiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import org.junit.jupiter.api.Test;

class RoseStackerTest extends ServerTest {

    private static final String CONFIG = "limits:\n  spawner: 10\n";
    private static final String REFUSED = "alice: <red>This chunk already has the maximum of ";
    /**
     * The expected printed form of the leftover item: one spawner carrying a stack size of 1.
     */
    private static final String REST = "1 SPAWNER {spawner-entity=PIG, spawner-stack-size=1}";

    @Test
    void stackedSpawnersCountByStackSize() throws Exception {
        start(CONFIG, "--rosestacker");
        // 4 + 6 reaches 10, so a plain spawner, which counts 1, is refused.
        String out = run("join alice world", "give alice spawner 1 pig 4", "place alice 0 64 0",
                "give alice spawner 1 pig 6", "place alice 1 64 0", "give alice spawner", "place alice 2 64 0");
        assertTrue(out.endsWith(REFUSED + "10 Spawner.\n"), out);
    }

    @Test
    void stackThatDoesNotFitWholeIsPlacedInPartAndTheRestGivenBackNextTick() throws Exception {
        start(CONFIG, "--rosestacker");
        // 8 are placed, so only 2 of the 3 fit. The test expects the block placed with size 2 and
        // a size-1 spawner given back into the inventory, with the hand left empty.
        String out = run("join alice world", "give alice spawner 1 pig 8", "place alice 0 64 0",
                "give alice spawner 1 pig 3", "place alice 1 64 0", "inv alice");
        assertTrue(out.endsWith("alice: hand null, slots [" + REST + "]\n"), out);
        assertEquals(2, RoseStackerAPI.getInstance()
                .getStackedSpawner(server.getWorld("world").getBlockAt(1, 64, 0)).getStackSize());

        // Each give moves the held item into the inventory, filling it so that the next leftover
        // cannot be added.
        run(Collections.nCopies(37, "give alice dirt").toArray(String[]::new));
        // Breaking the size-2 stack brings the chunk back to 8. The new stack of 3 again leaves 1
        // over, which is expected to drop at alice's location, 0 64 0, set when she joined.
        out = run("break alice 1 64 0", "give alice spawner 1 pig 3", "place alice 1 64 0");
        assertTrue(out.endsWith("Dropped " + REST + " at world 0 64 0\n"), out);
    }

    @Test
    void countShowsTheStackedTotal() throws Exception {
        start(CONFIG, "--rosestacker");
        String out = run("join alice world", "give alice spawner 1 pig 4", "place alice 0 64 0",
                "give alice spawner 1 pig 3", "place alice 1 64 0", "as alice cbl count");
        // 4 + 3 gives 7 of 10, below the limit, so green.
        assertTrue(out.endsWith("Spawner</white>: <green>7</green>/<yellow>10\n"), out);
    }

    @Test
    void withoutRoseStackerEachSpawnerCountsOne() throws Exception {
        start("limits:\n  spawner: 2\n");
        // Without RoseStacker the stack size 4 is ignored, and each spawner counts 1 against the
        // limit of 2.
        String out = run("join alice world", "give alice spawner 1 pig 4", "place alice 0 64 0",
                "give alice spawner 1 pig 4", "place alice 1 64 0", "give alice spawner", "place alice 2 64 0");
        assertTrue(out.contains("alice placed SPAWNER at world 1 64 0\n" + REFUSED + "2 Spawner.\n"), out);
    }
}
