package org.bukkit.attribute;

/**
 * Stand-in for a named change to an attribute's value.
 */
public class AttributeModifier {
    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }

    private final String name;
    private final double amount;
    private final Operation operation;

    /**
     * Keeps no UUID, unlike Bukkit, which gives each modifier a random one.
     */
    public AttributeModifier(String name, double amount, Operation operation) {
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }
}
