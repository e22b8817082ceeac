// Stand-in for the game's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public record DamageSource(String type, LivingEntity entity) {
    public LivingEntity getEntity() { return this.entity; }
    /**
     * Matches a plain string, unlike the game, which checks a damage type key.
     */
    public boolean is(String type) { return this.type.equals(type); }
}
