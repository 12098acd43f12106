// Stand-in for Minecraft's Abilities (not the game's code): what a player may do (creative building, flying).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative mode: blocks and items are not used up. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
