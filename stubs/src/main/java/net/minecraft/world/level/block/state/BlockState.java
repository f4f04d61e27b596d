// Stand-in for Minecraft.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {

	private final Block block;
	private final Map<EnumProperty<?>, Object> values;

	public BlockState(final Block block, final Map<EnumProperty<?>, Object> values) {
		this.block = block;
		this.values = values;
	}

	public Block getBlock() {
		return block;
	}

	@SuppressWarnings("unchecked")
	public <T extends Enum<T>> T getValue(final EnumProperty<T> property) {
		return (T) values.get(property);
	}

	public <T extends Enum<T>> BlockState setValue(final EnumProperty<T> property, final T value) {
		final Map<EnumProperty<?>, Object> wanted = new HashMap<>(values);
		wanted.put(property, value);
		// Minecraft throws IllegalArgumentException for an unknown property or value; here the
		// search fails with NoSuchElementException.
		return block.getStateDefinition().getPossibleStates().stream()
				.filter(state -> state.values.equals(wanted)).findFirst().orElseThrow();
	}

	public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
		return block.getShape(this, level, pos, CollisionContext.empty());
	}

	public InteractionResult useItemOn(final ItemStack stack, final Level level, final Player player, final InteractionHand hand, final BlockHitResult hit) {
		return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
	}

	public InteractionResult useWithoutItem(final Level level, final Player player, final BlockHitResult hit) {
		return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}
}
