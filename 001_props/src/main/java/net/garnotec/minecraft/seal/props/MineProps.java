package net.garnotec.minecraft.seal.props;

import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The start of the props part: the blocks and block entity types that the host reads. */
public final class MineProps {

	public static final ToolRackBlock TOOL_RACK = new ToolRackBlock(BlockBehaviour.Properties.of(), MinePropCatalog.TOOL_RACK);

	public static final BlockEntityType<ToolRackBlockEntity> TOOL_RACK_ENTITY = new BlockEntityType<>(ToolRackBlockEntity::new, Set.of(TOOL_RACK));

	private MineProps() {
	}
}
