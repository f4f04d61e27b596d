/*
 * Makes a prop block whose only state property is a horizontal facing. It answers both shape
 * queries by looking the state's facing up in maps that the constructor rotated once from the
 * catalog's north-facing shapes. The outline map serves getShape, which is what a player aims at,
 * and the collision map serves getCollisionShape.
 */
package net.garnotec.minecraft.seal.props;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A prop block that faces one horizontal direction, with its catalog shapes turned to match. */
public class MinePropBlock extends Block {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	private final Map<Direction, VoxelShape> outlines;
	private final Map<Direction, VoxelShape> collisions;

	public MinePropBlock(final Properties properties, final MinePropCatalog.Definition def) {
		super(properties);
		// Turned once here, as the shapes are asked for far more often than blocks are made.
		outlines = Shapes.rotateHorizontal(def.outline());
		collisions = Shapes.rotateHorizontal(def.collision());
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		// This runs inside the superclass constructor, before the shape maps are assigned, so it
		// must not read them. Without FACING registered here, the lookups in the shape methods
		// would find no value.
		builder.add(FACING);
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return outlines.get(state.getValue(FACING));
	}

	@Override
	protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return collisions.get(state.getValue(FACING));
	}
}
