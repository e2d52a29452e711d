package org.bukkit;

/**
 * Stand-in for a firework's explosion: its shape and colour.
 */
public class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final Type type;
    private final Color color;

    private FireworkEffect(Type type, Color color) {
        this.type = type;
        this.color = color;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return type + " " + color;
    }

    public static class Builder {
        private Type type = Type.BALL;
        /**
         * Red by default, where Bukkit's build() throws IllegalStateException unless a colour was
         * added.
         */
        private Color color = Color.RED;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            this.color = color;
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(type, color);
        }
    }
}
