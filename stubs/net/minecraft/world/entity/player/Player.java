// Stand-in for the game's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Level level;
    private final ItemStack mainHand;

    public Player(Level level, ItemStack mainHand) {
        super(20.0F);
        this.level = level;
        this.mainHand = mainHand;
    }

    public Level level() { return this.level; }
    /**
     * Fixed at construction; the game reads the selected inventory slot.
     */
    public ItemStack getMainHandItem() { return this.mainHand; }
}
