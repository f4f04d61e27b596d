// Stand-in for Minecraft.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {

	private final StateDefinition<Block, BlockState> stateDefinition;

	public Block(final Properties properties) {
		final StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		stateDefinition = builder.create(BlockState::new);
	}

	/** Only the server changes the level, so the client drops nothing. */
	public static void popResource(final Level level, final BlockPos pos, final ItemStack stack) {
		// Only records the stack; Minecraft spawns an item entity and also checks the block-drops
		// game rule.
		if (!level.isClientSide() && !stack.isEmpty()) {
			level.drop(pos, stack);
		}
	}

	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
	}

	public StateDefinition<Block, BlockState> getStateDefinition() {
		return stateDefinition;
	}

	public final BlockState defaultBlockState() {
		return stateDefinition.getPossibleStates().get(0);
	}
}
