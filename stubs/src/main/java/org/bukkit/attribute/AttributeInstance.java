package org.bukkit.attribute;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for one attribute of an entity: its base value and modifiers, combined as Minecraft
 * does (numbers added, then scalars of the base, then the multipliers).
 */
public class AttributeInstance {
    private final Attribute attribute;
    private final List<AttributeModifier> modifiers = new CopyOnWriteArrayList<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += modifier.getAmount();
        }
        double result = value;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) result += value * modifier.getAmount();
        }
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) result *= 1 + modifier.getAmount();
        }
        // Not clamped here, where the game limits each attribute to its range, such as 0 to 1 for
        // knockback resistance.
        return result;
    }
}
