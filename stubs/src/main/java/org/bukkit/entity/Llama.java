package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.LlamaInventory;

/**
 * Stand-in for a llama: colour, age, tame state, chest, decor carpet and love mode.
 */
public class Llama extends Mob {
    public enum Color {
        CREAMY, WHITE, BROWN, GRAY
    }

    private final LlamaInventory inventory = new LlamaInventory();
    private Color color = Color.CREAMY;
    private boolean adult = true, tamed, carryingChest;
    private int loveModeTicks;

    public Llama(Location location) {
        super(EntityType.LLAMA, location);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult() {
        adult = true;
    }

    public void setBaby() {
        // The llama stays a baby, as no age counts up here; in Bukkit it grows up over time.
        adult = false;
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public boolean isCarryingChest() {
        return carryingChest;
    }

    public void setCarryingChest(boolean carryingChest) {
        this.carryingChest = carryingChest;
    }

    public int getLoveModeTicks() {
        return loveModeTicks;
    }

    public void setLoveModeTicks(int loveModeTicks) {
        this.loveModeTicks = loveModeTicks;
    }

    public LlamaInventory getInventory() {
        return inventory;
    }
}
