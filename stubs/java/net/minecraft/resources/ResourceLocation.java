// Stand-in for Minecraft 1.21.1's ResourceLocation (net.minecraft.resources): a validated "namespace:path" id.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path" or "path" (namespace "minecraft"); throws IllegalArgumentException on an invalid id. */
    public static ResourceLocation parse(String id) {
        ResourceLocation rl = tryParse(id);
        // Throws IllegalArgumentException here, where Minecraft throws its own
        // ResourceLocationException.
        if (rl == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + id);
        return rl;
    }

    /** Like parse, but null for an invalid id. */
    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        String ns = "minecraft";
        String path = id;
        int colon = id.indexOf(':');
        if (colon >= 0) {
            path = id.substring(colon + 1);
            if (colon > 0) ns = id.substring(0, colon);
        }
        return validNamespace(ns) && validPath(path) ? new ResourceLocation(ns, path) : null;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Throws IllegalArgumentException here, where Minecraft throws
            // ResourceLocationException.
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    private static boolean validNamespace(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
