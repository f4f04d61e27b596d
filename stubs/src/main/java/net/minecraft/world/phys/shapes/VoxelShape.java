// Stand-in for Minecraft.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {

	private final List<AABB> boxes;

	VoxelShape(final List<AABB> boxes) {
		this.boxes = boxes;
	}

	public VoxelShape optimize() {
		// Only drops duplicate boxes; Minecraft merges them.
		return new VoxelShape(boxes.stream().distinct().toList());
	}

	public List<AABB> toAabbs() {
		return boxes;
	}
}
