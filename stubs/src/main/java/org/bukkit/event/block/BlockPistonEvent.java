// Stand-in for Paper's BlockPistonEvent (not the real API): the blocks a piston moves, still at
// their old places, and the direction they move.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

public abstract class BlockPistonEvent extends Event {
    private final List<Block> blocks;
    private final BlockFace direction;

    protected BlockPistonEvent(List<Block> blocks, BlockFace direction) {
        this.blocks = blocks;
        this.direction = direction;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public BlockFace getDirection() {
        return direction;
    }
}
