// Stand-in for Minecraft.
package net.minecraft.world.phys.shapes;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {

	private Shapes() {
	}

	public static VoxelShape box(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
		return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
	}

	public static VoxelShape or(final VoxelShape first, final VoxelShape second) {
		return new VoxelShape(Stream.concat(first.toAabbs().stream(), second.toAabbs().stream()).toList());
	}

	/** The shape for each horizontal facing, from the one facing north, turned clockwise as seen from above. */
	public static Map<Direction, VoxelShape> rotateHorizontal(final VoxelShape north) {
		final Map<Direction, VoxelShape> turned = new EnumMap<>(Direction.class);
		List<AABB> boxes = north.toAabbs();
		for (final Direction facing : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
			turned.put(facing, new VoxelShape(boxes));
			// A quarter turn about the block's centre takes (x, z) to (1 - z, x).
			boxes = boxes.stream().map(box -> new AABB(1 - box.maxZ(), box.minY(), box.minX(), 1 - box.minZ(), box.maxY(), box.maxX())).toList();
		}
		return turned;
	}
}
