// Stand-in for the game's LivingEntity.
package net.minecraft.world.entity;

public class LivingEntity {
    private final float maxHealth;

    public LivingEntity(float maxHealth) { this.maxHealth = maxHealth; }
    public float getMaxHealth() { return this.maxHealth; }
}
