// Stand-in for Minecraft.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {

	/**
	 * Unnamed here; Minecraft's is named facing.
	 */
	public static final EnumProperty<Direction> HORIZONTAL_FACING = new EnumProperty<>(List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));

	private BlockStateProperties() {
	}
}
