// Stand-in for the game's Item.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record Item(Set<TagKey<Item>> tags) {
}
