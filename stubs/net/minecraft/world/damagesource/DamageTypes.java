// Stand-in for the game's DamageTypes.
package net.minecraft.world.damagesource;

public final class DamageTypes {
    public static final String PLAYER_ATTACK = "player_attack";
    public static final String ARROW = "arrow";
}
