// Stand-in for RoseStacker's ItemUtils (not the real one): a stacked spawner item is a spawner
// whose meta holds its entity type and stack size.
package dev.rosewood.rosestacker.utils;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtils {
    private static final String ENTITY = "spawner-entity";
    private static final String STACK_SIZE = "spawner-stack-size";

    private ItemUtils() {
    }

    /** The stack size an item carries; 1 for an item that carries none. */
    public static int getStackedItemStackAmount(ItemStack item) {
        String size = item.getItemMeta().get(STACK_SIZE);
        return size == null ? 1 : Integer.parseInt(size);
    }

    /** The entity type of a stacked spawner item, or null for any other item. */
    public static EntityType getStackedItemEntityType(ItemStack item) {
        String type = item.getItemMeta().get(ENTITY);
        return type == null ? null : EntityType.valueOf(type);
    }

    public static ItemStack getSpawnerAsStackedItemStack(EntityType type, int stackSize) {
        ItemStack item = new ItemStack(Material.SPAWNER, 1);
        ItemMeta meta = item.getItemMeta();
        meta.set(ENTITY, type.name());
        meta.set(STACK_SIZE, String.valueOf(stackSize));
        item.setItemMeta(meta);
        return item;
    }
}
