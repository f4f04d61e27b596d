// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

public class Player {

	private final Inventory inventory = new Inventory();
	private final boolean spectator;
	private final boolean mayBuild;

	/**
	 * Both flags stay fixed; Minecraft derives them from game mode.
	 */
	public Player(final boolean spectator, final boolean mayBuild) {
		this.spectator = spectator;
		this.mayBuild = mayBuild;
	}

	public boolean isSpectator() {
		return spectator;
	}

	public boolean mayBuild() {
		return mayBuild;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
