// Stand-in for Paper's BlockState (not the real API): a block's type, at its place when it has one.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Material type;
    private final Block block;

    public BlockState(Material type, Block block) {
        this.type = type;
        this.block = block;
    }

    public Material getType() {
        return type;
    }

    public Block getBlock() {
        return block;
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }
}
