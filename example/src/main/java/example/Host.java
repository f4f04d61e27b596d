package example;

import net.garnotec.minecraft.seal.props.MinePropBlock;
import net.garnotec.minecraft.seal.props.MineProps;
import net.garnotec.minecraft.seal.props.ToolRackBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import pl.ralronix.automodpack_core.protocol.OneCrl;

/** Plays the host's part: starts both parts as the game does, then a player uses the tool rack. */
public final class Host {

	private static final BlockPos POS = new BlockPos(0, 64, 0);
	private static final Level LEVEL = new Level(false);
	private static final Player PLAYER = new Player(false, true);

	public static void main(final String[] args) {
		// With no network the fetch fails in the background and the bundled snapshot stays.
		OneCrl.startRefresh();
		System.out.println("OneCRL refresh started");
		LEVEL.setBlock(POS, MineProps.TOOL_RACK.defaultBlockState().setValue(MinePropBlock.FACING, Direction.EAST));
		use("pickaxe", new ItemStack(new Item(new Item.Properties().durability(250)), 1));
		use("stick", new ItemStack(new Item(new Item.Properties()), 1));
		use("empty hand", ItemStack.EMPTY);
		System.out.println("outline facing east: " + LEVEL.getBlockState(POS).getShape(LEVEL, POS).toAabbs());
	}

	/** Uses the rack as the game does: with what is in hand, then, when that asks for it, with an empty hand. */
	private static void use(final String hand, final ItemStack stack) {
		final var state = LEVEL.getBlockState(POS);
		final var hit = new BlockHitResult(POS);
		InteractionResult result = state.useItemOn(stack, LEVEL, PLAYER, InteractionHand.MAIN_HAND, hit);
		if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
			result = state.useWithoutItem(LEVEL, PLAYER, hit);
		}
		final boolean racked = !((ToolRackBlockEntity) LEVEL.getBlockEntity(POS)).isEmpty();
		System.out.println(hand + ": " + result + "; the pickaxe is " + (racked ? "on the rack" : PLAYER.getInventory().getItem(0).isEmpty() ? "in hand" : "in the inventory"));
	}
}
