// Stand-in for RoseStacker's StackedSpawner (not the real one): a spawner's stack size.
package dev.rosewood.rosestacker.stack;

public final class StackedSpawner {
    private final int stackSize;

    public StackedSpawner(int stackSize) {
        this.stackSize = stackSize;
    }

    public int getStackSize() {
        return stackSize;
    }
}
