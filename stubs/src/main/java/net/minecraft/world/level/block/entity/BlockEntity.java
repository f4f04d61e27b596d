// Stand-in for Minecraft. The game keeps the type to save the block entity; this stand-in saves nothing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {

	public BlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
	}
}
