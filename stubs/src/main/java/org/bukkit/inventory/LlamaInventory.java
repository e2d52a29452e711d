package org.bukkit.inventory;

/**
 * Stand-in for a llama's inventory: the carpet it wears.
 */
public class LlamaInventory {
    private ItemStack decor;

    public ItemStack getDecor() {
        return decor;
    }

    public void setDecor(ItemStack decor) {
        this.decor = decor;
    }
}
