// Stand-in for Minecraft. The game keeps the factory to load saved worlds; this stand-in loads none.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {

	public BlockEntityType(final BiFunction<BlockPos, BlockState, ? extends T> factory, final Set<Block> validBlocks) {
	}
}
