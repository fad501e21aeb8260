// Stand-in for Paper's BlockData (not the real API): only makes a default state of its material.
package org.bukkit.block.data;

import org.bukkit.block.BlockState;

public interface BlockData {

    BlockState createBlockState();
}
