/*
 * Checks the plugin's command under both the chunkblocklimiter and cbl names: reload, the limits
 * and count listings, the usage and unknown-subcommand replies, and tab completion. Each test
 * starts from global limits of hopper 2 and piston 3, a nether override of hopper 1, and alice in
 * world. Each run call returns only what its own lines printed, so every assertion sees just that
 * call's output.
 */
package com.calroto.chunkblocklimiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @BeforeEach
    void startServer() throws Exception {
        start("limits:\n  hopper: 2\n  piston: 3\nworlds:\n  nether:\n    hopper: 1\n");
        run("join alice world");
    }

    @Test
    void reloadAppliesTheEditedConfigToTheNextPlace() throws Exception {
        // Leaves one hopper in chunk 0,0 under the old limit of 2.
        run("give alice hopper 3", "place alice 0 64 0");
        writeConfig("limits:\n  hopper: 1\n");
        // After the reload the limit is 1. The hopper at 0 64 0 already fills chunk 0,0, and x 1
        // >> 4 is 0, so the place at 1 64 0 is expected to be refused.
        String out = run("chunkblocklimiter reload", "place alice 1 64 0");
        assertEquals("CONSOLE: <green>Configuration reloaded.\n"
                + "alice: <red>This chunk already has the maximum of 1 Hopper.\n", out);
    }

    @Test
    void limitsListsTheEffectiveLimitsOfThePlayersWorldInGameOnly() throws Exception {
        // The world is joined as "Nether", while the config key is "nether". The test expects the
        // override to apply anyway: Hopper 1 from the world, Piston 3 from the global limits. "as
        // bob" runs the command as that player; the bare line runs it from the console.
        String out = run("join bob Nether", "as bob cbl limits", "chunkblocklimiter limits");
        assertTrue(out.contains("bob: <aqua>Limits in <white>Nether</white>:\n"), out);
        assertTrue(out.contains("bob: <gray> - <white>Hopper</white>: <yellow>1\n"), out);
        assertTrue(out.contains("bob: <gray> - <white>Piston</white>: <yellow>3\n"), out);
        assertTrue(out.endsWith("CONSOLE: <red>Run this in-game to see per-world limits.\n"), out);

        // With no limits section at all, the world named "world" has nothing to list.
        writeConfig("worlds:\n  nether:\n    hopper: 1\n");
        out = run("cbl reload", "as alice cbl limits");
        assertTrue(out.endsWith("alice: <gray>No limits configured for <white>world</white>.\n"), out);
    }

    @Test
    void countShowsTheChunkAgainstItsLimitsAndCorrectsDrift() {
        // "set" changes a block without firing an event, so only a count of the chunk itself can
        // see the second hopper. The expected 2/2, and the refusal of the next place, show that
        // the count picks it up.
        String out = run("give alice hopper 3", "place alice 0 64 0", "set world 1 64 1 hopper", "as alice cbl count",
                "place alice 2 64 0");
        assertTrue(out.contains("alice: <aqua>Chunk <white>[0, 0]</white> in <white>world</white>:\n"), out);
        // A type at its limit is expected in red (Hopper 2/2) and one below it in green (Piston
        // 0/3).
        assertTrue(out.contains("Hopper</white>: <red>2</red>/<yellow>2\n"), out);
        assertTrue(out.contains("Piston</white>: <green>0</green>/<yellow>3\n"), out);
        assertTrue(out.endsWith("alice: <red>This chunk already has the maximum of 2 Hopper.\n"), out);
    }

    @Test
    void noOrUnknownArgumentIsAnswered() {
        // The backslash before "<" is kept in the expected output, so the usage text's angle
        // brackets are not read as a tag.
        assertEquals("CONSOLE: <gray>Usage: /cbl \\<reload|limits|count>\n"
                + "CONSOLE: <red>Unknown subcommand. Use reload, limits or count.\n", run("cbl", "chunkblocklimiter what"));
    }

    @Test
    void firstArgumentCompletesToTheMatchingSubcommands() {
        // The trailing space leaves an empty last argument, because Server.command splits with a
        // limit of -1, and all three subcommands match it. "Li" matches limits regardless of case.
        // A second argument gets no suggestions.
        assertEquals("alice tab: [reload, limits, count]\nalice tab: [limits]\nalice tab: []\n",
                run("tab alice cbl ", "tab alice chunkblocklimiter Li", "tab alice cbl count x"));
    }
}
