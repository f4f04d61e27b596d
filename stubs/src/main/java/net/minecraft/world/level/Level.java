// Stand-in for Minecraft.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockGetter {

	private final boolean clientSide;
	private final Map<BlockPos, BlockState> states = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<BlockPos, List<ItemStack>> drops = new HashMap<>();

	public Level(final boolean clientSide) {
		this.clientSide = clientSide;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public void setBlock(final BlockPos pos, final BlockState state) {
		states.put(pos, state);
		blockEntities.put(pos, state.getBlock() instanceof final EntityBlock block ? block.newBlockEntity(pos, state) : null);
	}

	/**
	 * An unset position gives null here, while Minecraft returns an air state.
	 */
	public BlockState getBlockState(final BlockPos pos) {
		return states.get(pos);
	}

	public BlockEntity getBlockEntity(final BlockPos pos) {
		return blockEntities.get(pos);
	}

	public void drop(final BlockPos pos, final ItemStack stack) {
		drops.computeIfAbsent(pos, lying -> new ArrayList<>()).add(stack);
	}

	public List<ItemStack> getDrops(final BlockPos pos) {
		return drops.getOrDefault(pos, List.of());
	}
}
