// Stand-in for Minecraft 1.21.1's Inventory (net.minecraft.world.entity.player): a player's 36 item slots.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** Hotbar and main slots only (no armor or offhand). The host's stacks have no components: same item merges, up to 64. */
public class Inventory {
    private static final int SIZE = 36;
    private static final int MAX_STACK = 64;

    private final ItemStack[] items = new ItemStack[SIZE];

    public Inventory(Player player) {
        clearContent();
    }

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY;
    }

    /**
     * Moves the stack into the inventory: first onto stacks of the same item, then into empty slots.
     * The given stack shrinks by what went in; returns true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Merging starts from slot 0, while the real inventory tries the selected hotbar slot
        // first.
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && slot.getItem() == stack.getItem() && slot.getCount() < MAX_STACK) {
                int moved = Math.min(MAX_STACK - slot.getCount(), stack.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(MAX_STACK, stack.getCount());
                items[i] = new ItemStack(stack.getItem(), moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public void clearContent() {
        for (int i = 0; i < SIZE; i++) {
            items[i] = ItemStack.EMPTY;
        }
    }
}
