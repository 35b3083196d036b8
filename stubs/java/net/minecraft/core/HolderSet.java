// Stand-in for Minecraft 1.21.1's HolderSet (net.minecraft.core): the holders of a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {

    /** A tag's members, made by {@link Registry#getTag}. */
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> holders;

        /**
         * Keeps no TagKey, unlike vanilla's Named.
         */
        Named(List<Holder<T>> holders) {
            this.holders = List.copyOf(holders);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return holders.iterator();
        }
    }
}
