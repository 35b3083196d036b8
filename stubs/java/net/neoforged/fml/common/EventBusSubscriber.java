// Stand-in for FML's @EventBusSubscriber (net.neoforged.fml.common): a class whose static @SubscribeEvent methods the loader registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The dists on which the class is registered (both by default). */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /** The game bus ({@code NeoForge.EVENT_BUS}) by default, or the mod bus. */
    Bus bus() default Bus.GAME;

    enum Bus {
        GAME,
        MOD
    }
}
