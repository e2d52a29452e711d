package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/**
 * Stand-in for a firework's power and effects.
 */
public class FireworkMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power = 1;

    public int getPower() {
        return power;
    }

    /**
     * Any power is kept; Bukkit throws outside 0 to 127.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public List<FireworkEffect> getEffects() {
        return effects;
    }
}
