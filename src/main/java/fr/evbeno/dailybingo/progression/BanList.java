/*
 * Merges three sources of forbidden items into two read-only sets: item ids from the config,
 * namespaces from the config, and the entries of the mod's "banned" item tag. rebuild builds new
 * sets and swaps them in, and isBanned checks an id against them. Until rebuild first runs both
 * sets are empty, so only null counts as banned.
 */
package fr.evbeno.dailybingo.progression;

import fr.evbeno.dailybingo.BingoConfig;
import fr.evbeno.dailybingo.DailyBingo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Construit la liste effective d'items interdits, à partir :
 * <ul>
 *   <li>du tag d'items {@code banned} du mod</li>
 *   <li>de la liste explicite {@code bannedItems} de la config</li>
 *   <li>des namespaces interdits ({@code bannedNamespaces} de la config)</li>
 * </ul>
 * <p>
 * Recalculé via {@link #rebuild(MinecraftServer)}.
 */
public final class BanList {

    private static final TagKey<Item> BANNED_TAG =
        TagKey.create(Registries.ITEM, DailyBingo.rl("banned"));

    private Set<ResourceLocation> bannedIds = Collections.emptySet();
    private Set<String> bannedNamespaces = Collections.emptySet();

    public void rebuild(MinecraftServer server) {
        Set<ResourceLocation> ids = new HashSet<>();
        Set<String> namespaces = new HashSet<>();

        // Strings that tryParse rejects, such as "Bad Id" with a space, return null and are
        // skipped without an error.
        for (String s : BingoConfig.COMMON.bannedItems.get()) {
            ResourceLocation id = ResourceLocation.tryParse(s);
            if (id != null) ids.add(id);
        }
        // Null and blank entries are dropped, and the rest are trimmed so " foo " matches items in
        // the "foo" namespace.
        for (String ns : BingoConfig.COMMON.bannedNamespaces.get()) {
            if (ns != null && !ns.isBlank()) namespaces.add(ns.trim());
        }

        // If the tag is absent it adds nothing, and holders whose key cannot be unwrapped are
        // skipped.
        BuiltInRegistries.ITEM.getTag(BANNED_TAG).ifPresent(holders -> {
            for (Holder<Item> h : holders) {
                h.unwrapKey().ifPresent(key -> ids.add(key.location()));
            }
        });

        // The sets are filled in locals first, so isBanned reads the old sets until each field is
        // replaced.
        this.bannedIds = Collections.unmodifiableSet(ids);
        this.bannedNamespaces = Collections.unmodifiableSet(namespaces);

        DailyBingo.LOGGER.info(
            "BanList: {} explicit banned ids, {} banned namespaces",
            bannedIds.size(), bannedNamespaces.size()
        );
    }

    /**
     * Null is treated as banned. A namespace ban covers every id in it, so with "foo" banned,
     * "foo:bar" is banned even if it is not listed.
     */
    public boolean isBanned(ResourceLocation item) {
        if (item == null) return true;
        if (bannedIds.contains(item)) return true;
        return bannedNamespaces.contains(item.getNamespace());
    }

    /**
     * Looks up the item's registry id and applies the same id and namespace rules.
     */
    public boolean isBanned(Item item) {
        if (item == null) return true;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        return isBanned(key);
    }
}
