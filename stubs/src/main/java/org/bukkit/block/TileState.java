// Stand-in for Paper's TileState (not the real API): the state of a block that holds a tile entity.
package org.bukkit.block;

import org.bukkit.Material;

public class TileState extends BlockState {

    public TileState(Material type, Block block) {
        super(type, block);
    }
}
