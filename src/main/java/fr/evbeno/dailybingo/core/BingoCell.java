/*
 * Represents one bingo square as an item id to obtain, a required count, a difficulty, a
 * completion flag and an optional hint. The id is resolved through the item registry, and anything
 * unresolved falls back to AIR. save/load carry the cell as NBT, and encode/decode carry it over a
 * network buffer; each decoder reads fields in the exact order its encoder writes them.
 */
package fr.evbeno.dailybingo.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Une case du Daily Bingo : un item Minecraft à obtenir pour la compléter. */
public class BingoCell {

    /**
     * A null id marks an unset cell; getItem then returns AIR and isEmpty reports true.
     */
    private ResourceLocation itemId;   // objet à obtenir
    private int requiredCount;         // quantité requise
    private Difficulty difficulty;
    private boolean completed;
    // Indice optionnel. "" = pas d'indice.
    private String hint = "";

    public BingoCell() {
        this.itemId = null;
        this.requiredCount = 1;
        this.difficulty = Difficulty.MEDIUM;
        this.completed = false;
    }

    public BingoCell(ResourceLocation itemId, int requiredCount, Difficulty difficulty) {
        this.itemId = itemId;
        // Counts below one are clamped, so 0 or -5 both become 1.
        this.requiredCount = Math.max(1, requiredCount);
        this.difficulty = difficulty;
        this.completed = false;
    }

    public ResourceLocation getItemId()   { return itemId; }
    public int getRequiredCount()         { return requiredCount; }
    public Difficulty getDifficulty()     { return difficulty; }
    public boolean isCompleted()          { return completed; }
    public void setCompleted(boolean c)   { this.completed = c; }
    public String getHint()               { return hint == null ? "" : hint; }
    public void setHint(String hint)      { this.hint = hint == null ? "" : hint; }

    /** Item Minecraft correspondant, ou AIR si inconnu. */
    public Item getItem() {
        if (itemId == null) return Items.AIR;
        // Ids with no registry match are turned into AIR, either by the registry itself or by the
        // null check below.
        Item i = BuiltInRegistries.ITEM.get(itemId);
        return i != null ? i : Items.AIR;
    }

    /** Pile d'affichage (icône de la case dans la grille). */
    public ItemStack getDisplayStack() {
        return new ItemStack(getItem(), requiredCount);
    }

    public boolean isEmpty() {
        // Any id that resolves to AIR counts as empty, and BingoGrid.isInitialized rejects a grid
        // holding such a cell.
        return itemId == null || getItem() == Items.AIR;
    }

    // --- Persistance ---
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // The key is omitted when there is no item, so load reads the id back as null.
        if (itemId != null) t.putString("item", itemId.toString());
        t.putInt("count", requiredCount);
        // The difficulty is stored by ordinal, so reordering Difficulty constants changes how
        // saved cells read back.
        t.putByte("diff", (byte) difficulty.ordinal());
        t.putBoolean("done", completed);
        if (!getHint().isEmpty()) t.putString("hint", hint);
        return t;
    }

    public static BingoCell load(CompoundTag t) {
        BingoCell c = new BingoCell();
        c.itemId = t.contains("item") ? ResourceLocation.parse(t.getString("item")) : null;
        // A missing key reads as 0 and is raised to 1.
        c.requiredCount = Math.max(1, t.getInt("count"));
        c.difficulty = Difficulty.byOrdinal(t.getByte("diff"));
        c.completed = t.getBoolean("done");
        c.hint = t.getString("hint");
        return c;
    }

    public void encode(FriendlyByteBuf buf) {
        // A presence flag precedes the optional id; decode reads this flag first to know whether
        // an id follows.
        buf.writeBoolean(itemId != null);
        if (itemId != null) buf.writeResourceLocation(itemId);
        buf.writeVarInt(requiredCount);
        buf.writeByte(difficulty.ordinal());
        buf.writeBoolean(completed);
        buf.writeUtf(getHint());
    }

    public static BingoCell decode(FriendlyByteBuf buf) {
        BingoCell c = new BingoCell();
        if (buf.readBoolean()) c.itemId = buf.readResourceLocation();
        c.requiredCount = buf.readVarInt();
        c.difficulty = Difficulty.byOrdinal(buf.readByte());
        c.completed = buf.readBoolean();
        c.hint = buf.readUtf();
        return c;
    }
}
