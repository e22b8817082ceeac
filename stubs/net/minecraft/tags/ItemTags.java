// Stand-in for the game's ItemTags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * The key holds no item registry, unlike the game's TagKey.
     */
    public static TagKey<Item> create(ResourceLocation location) { return new TagKey<>(location); }
}
