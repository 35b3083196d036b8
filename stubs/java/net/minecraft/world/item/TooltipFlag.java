// Stand-in for Minecraft 1.21.1's TooltipFlag (net.minecraft.world.item): tooltip detail level.
package net.minecraft.world.item;

public interface TooltipFlag {

    final class Default implements TooltipFlag {
        /**
         * There is no ADVANCED constant, unlike in Minecraft.
         */
        public static final Default NORMAL = new Default();

        private Default() {
        }
    }
}
