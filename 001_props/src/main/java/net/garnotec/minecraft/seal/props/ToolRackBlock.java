/*
 * Runs a block that stores a tool in its ToolRackBlockEntity. The constructor merges the parent's
 * outline and collision shapes once per facing and caches them for getShape. Using an item puts it
 * on an empty rack, and using an empty hand gives the tool back to the player; both need a
 * non-spectator who may build.
 */
package net.garnotec.minecraft.seal.props;

import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ToolRackBlock extends MinePropBlock implements EntityBlock {

	/**
	 * Keyed by facing only: the last state seen for each facing wins, so other state properties
	 * must not change the shape.
	 */
	private final EnumMap<Direction, VoxelShape> targets = new EnumMap<>(Direction.class);

	public ToolRackBlock(final Properties properties, final MinePropCatalog.Definition def) {
		super(properties, def);

		// Shapes are taken with an empty level at the origin, so the parent shapes must not depend
		// on position or neighbours.
		for (final BlockState state: getStateDefinition().getPossibleStates()) {
			targets.put(
				state.getValue(FACING),
				Shapes.or(
					super.getShape(state, EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty()),
					super.getCollisionShape(state, EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty())
				).optimize()
			);
		}
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return targets.get(state.getValue(FACING));
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
		return new ToolRackBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
		if (player.isSpectator() || !player.mayBuild()) return InteractionResult.FAIL;

		// Passing to the empty-hand path lets an empty hand reach useWithoutItem and take the
		// tool.
		if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;

		if (level.getBlockEntity(pos) instanceof final ToolRackBlockEntity rack) {
			// A full rack or a rejected item fails instead of swapping tools.
			if (!rack.isEmpty() || !ToolRackBlockEntity.accepts(stack)) return InteractionResult.FAIL;
			// Only the server changes the rack; the client still reports success.
			if (!level.isClientSide()) rack.insert(stack);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.FAIL;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
		if (player.isSpectator() || !player.mayBuild()) return InteractionResult.FAIL;

		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ToolRackBlockEntity rack) {
			final ItemStack tool = rack.removeTool();
			// If the inventory cannot take the tool, it drops at the rack.
			if (!tool.isEmpty() && !player.getInventory().add(tool)) Block.popResource(level, pos, tool);
		}
		return InteractionResult.SUCCESS;
	}
}
