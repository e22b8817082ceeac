// Stand-in for the game's ItemStack.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;
    private final Map<Class<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this.item = item; }
    /**
     * Empty only without an item; the game also counts air or a count below one.
     */
    public boolean isEmpty() { return this.item == null; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && this.item.tags().contains(tag); }
    public <T> T getOrDefault(Class<T> type, T fallback) { return type.cast(this.components.getOrDefault(type, fallback)); }
    public <T> void set(Class<T> type, T value) { this.components.put(type, value); }
}
