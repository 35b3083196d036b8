// Stand-in for Minecraft 1.21.1's ItemStack (net.minecraft.world.item): an item and a count.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public Rarity getRarity() {
        return getItem().rarity();
    }

    /** A literal name made from the id's path: {@code stone_pickaxe} gives "Stone Pickaxe". */
    public Component getHoverName() {
        // Minecraft gives a translatable name or a custom name here, not a literal built from the
        // id.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "air" : id.getPath()).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    /**
     * Ignores its arguments and gives one line, unlike Minecraft, which adds more, such as lore
     * and enchantments.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        return List.of(getHoverName());
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
