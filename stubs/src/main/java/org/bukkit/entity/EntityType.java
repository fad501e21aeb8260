// Stand-in for Paper's EntityType (not the real API): a few mobs that a spawner can hold.
package org.bukkit.entity;

public enum EntityType {
    PIG, COW, ZOMBIE, SKELETON
}
