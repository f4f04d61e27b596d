package net.garnotec.minecraft.seal.props;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** What a placed tool rack holds: one tool at most. */
public class ToolRackBlockEntity extends BlockEntity {

	private ItemStack tool = ItemStack.EMPTY;

	public ToolRackBlockEntity(final BlockPos pos, final BlockState state) {
		super(MineProps.TOOL_RACK_ENTITY, pos, state);
	}

	public boolean isEmpty() {
		return tool.isEmpty();
	}

	/** A tool is taken to be an item that takes damage. */
	public static boolean accepts(final ItemStack stack) {
		return stack.isDamageableItem();
	}

	public void insert(final ItemStack stack) {
		tool = stack.split(1);
	}

	/** Hands the tool back, or {@link ItemStack#EMPTY}, and leaves the rack empty. */
	public ItemStack removeTool() {
		final ItemStack removed = tool;
		tool = ItemStack.EMPTY;
		return removed;
	}
}
