// Stand-in for Paper's PlayerInventory (not the real API): the item in hand and 36 slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PlayerInventory {
    private ItemStack hand;
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInMainHand() {
        return hand;
    }

    public void setItemInMainHand(ItemStack item) {
        hand = item;
    }

    /** Puts each item into the first empty slot; returns, by argument index, those that did not fit. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        // Fills empty slots only; Paper's first tops up similar stacks already held.
        Map<Integer, ItemStack> left = new HashMap<>();
        List<ItemStack> slotList = Arrays.asList(slots);
        for (int i = 0; i < items.length; i++) {
            int free = slotList.indexOf(null);
            if (free < 0) left.put(i, items[i]);
            else slots[free] = items[i];
        }
        return left;
    }

    @Override
    public String toString() {
        return "hand " + hand + ", slots " + Arrays.stream(slots).filter(Objects::nonNull).toList();
    }
}
