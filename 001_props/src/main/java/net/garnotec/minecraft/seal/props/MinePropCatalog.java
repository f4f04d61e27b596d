package net.garnotec.minecraft.seal.props;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The props this mod adds, each described once so that its block is built from the description. */
public final class MinePropCatalog {

	/** A prop's name and shapes, both as seen facing north, so that the block turns them for the other facings. */
	public record Definition(String name, VoxelShape outline, VoxelShape collision) {
	}

	/** The pegs that hold the tool are what a player aims at; the board behind them on the wall is what collides. */
	public static final Definition TOOL_RACK = new Definition("tool_rack",
			Shapes.box(0.125, 0.5, 0.625, 0.875, 0.625, 0.875), Shapes.box(0, 0.125, 0.875, 1, 0.875, 1));

	private MinePropCatalog() {
	}
}
