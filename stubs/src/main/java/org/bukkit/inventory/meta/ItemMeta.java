// Stand-in for Paper's ItemMeta (not the real API): a copyable map of named values that plug-ins
// keep on an item (the RoseStacker stand-in keeps a spawner's entity type and stack size here).
package org.bukkit.inventory.meta;

import java.util.TreeMap;

public class ItemMeta implements Cloneable {
    private TreeMap<String, String> values = new TreeMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.values = new TreeMap<>(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return values.isEmpty() ? "" : " " + values;
    }
}
