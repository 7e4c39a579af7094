// Stand-in for Minecraft 1.21.1's BlockBehaviour: the block base with its properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        boolean replaceable;
        boolean liquid;
        boolean air;
        boolean solid = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollission() {
            solid = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties liquid() {
            liquid = true;
            return this;
        }

        public Properties air() {
            air = true;
            replaceable = true;
            solid = false;
            return this;
        }
    }
}
