package fr.evbeno.dailybingo.client;

import fr.evbeno.dailybingo.core.BingoPlayerData;

/**
 * Client-side singleton with the last BingoPlayerData known for the local player.
 * Read by screens and the HUD; null until data has been set.
 */
public final class ClientBingoState {

    private static BingoPlayerData data;
    /**
     * Stays false until a sync packet arrives; it is not cleared when the player leaves.
     */
    private static boolean serverHasMod = false;

    private ClientBingoState() {}

    public static BingoPlayerData get() {
        return data;
    }

    public static boolean hasData() {
        return data != null;
    }

    public static void set(BingoPlayerData value) {
        // Replaced wholesale by each sync; readers must cope with null before the first one.
        data = value;
    }

    /** Mod server detection: set on the first sync packet received. */
    public static boolean serverHasMod() {
        return serverHasMod;
    }

    public static void setServerHasMod(boolean value) {
        serverHasMod = value;
    }
}
