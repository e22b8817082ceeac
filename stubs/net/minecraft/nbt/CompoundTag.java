// Stand-in for the game's CompoundTag: floats by key; a missing one reads as 0.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag extends HashMap<String, Float> {
    public boolean contains(String key) { return containsKey(key); }
    public float getFloat(String key) { return getOrDefault(key, 0.0F); }
    public void putFloat(String key, float value) { put(key, value); }
    public CompoundTag copy() { return (CompoundTag) clone(); }
}
