package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a player's inventory: the item in the main hand.
 */
public class PlayerInventory {
    private ItemStack itemInMainHand = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack itemInMainHand) {
        this.itemInMainHand = itemInMainHand;
    }
}
