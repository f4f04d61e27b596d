/*
 * Drives the tool rack through its block state in the stub level and player. It covers a tool
 * placed on the rack and taken back into the inventory, or dropped when the inventory is full. It
 * also covers refusals by item, player, rack contents and client side, and the outline turned for
 * each facing. Each test builds its own levels through placed, so no rack carries a tool over from
 * another test.
 */
package net.garnotec.minecraft.seal.props;

import static net.minecraft.world.InteractionResult.FAIL;
import static net.minecraft.world.InteractionResult.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.Test;

class ToolRackBlockTest {

	/**
	 * Durability above zero makes every stack of this item damageable, which is what
	 * ToolRackBlockEntity.accepts asks for; an item built with plain properties is the kind the
	 * rack refuses.
	 */
	private static final Item PICKAXE = new Item(new Item.Properties().durability(250));
	private static final BlockPos POS = new BlockPos(4, 64, -2);
	private static final BlockHitResult HIT = new BlockHitResult(POS);
	/**
	 * This player is neither a spectator nor barred from building, so any refusal made to it comes
	 * from the item or the rack.
	 */
	private static final Player BUILDER = new Player(false, true);

	private static Level placed(final boolean clientSide) {
		final Level level = new Level(clientSide);
		level.setBlock(POS, MineProps.TOOL_RACK.defaultBlockState());
		return level;
	}

	private static InteractionResult use(final Level level, final Player player, final Item item) {
		// Each call builds a new one-item stack, so the caller has no stack to lose; with a null
		// item that stack is empty, because the stub's isEmpty checks for a null item.
		return MineProps.TOOL_RACK.defaultBlockState().useItemOn(new ItemStack(item, 1), level, player, InteractionHand.MAIN_HAND, HIT);
	}

	private static InteractionResult take(final Level level, final Player player) {
		return MineProps.TOOL_RACK.defaultBlockState().useWithoutItem(level, player, HIT);
	}

	private static boolean holds(final Level level) {
		return !((ToolRackBlockEntity) level.getBlockEntity(POS)).isEmpty();
	}

	@Test
	void aToolGoesOnTheRackAndComesBackOrDropsWhenTheInventoryIsFull() {
		final Level level = placed(false);
		final Player player = new Player(false, true);
		final ItemStack hand = new ItemStack(PICKAXE, 1);
		// The test's own stack is passed in, so finding it empty afterwards shows the rack split
		// the single item off the hand.
		assertEquals(SUCCESS, level.getBlockState(POS).useItemOn(hand, level, player, InteractionHand.MAIN_HAND, HIT));
		assertTrue(hand.isEmpty() && holds(level));
		assertEquals(SUCCESS, take(level, player));
		// A fresh stub inventory fills its first empty slot first, so the returned pickaxe is
		// expected in slot 0.
		assertTrue(!holds(level) && player.getInventory().getItem(0).isDamageableItem());

		// add returns false only once all 36 slots hold a stack, so the loop leaves no room for
		// the tool that is taken next.
		while (player.getInventory().add(new ItemStack(new Item(new Item.Properties()), 1))) {
			// fills every slot
		}
		use(level, player, PICKAXE);
		assertEquals(SUCCESS, take(level, player));
		// With no free slot the tool is expected among the level's drops at POS; the stub records
		// drops only for a level that is not client side, and this one is not.
		assertTrue(level.getDrops(POS).get(0).isDamageableItem());
	}

	@Test
	void theRackRefusesWhatItCannotTakeAndTheClientChangesNothing() {
		final Level level = placed(false);
		use(level, BUILDER, PICKAXE);
		// This is a second pickaxe on a rack that already holds one.
		assertEquals(FAIL, use(level, BUILDER, PICKAXE));
		// A spectator, then a player who may not build, each fail to take the tool, and the rack
		// keeps it.
		assertEquals(FAIL, take(level, new Player(true, true)));
		assertEquals(FAIL, take(level, new Player(false, false)));
		assertTrue(holds(level));

		final Level empty = placed(false);
		assertEquals(FAIL, use(empty, BUILDER, new Item(new Item.Properties())));
		assertEquals(FAIL, use(empty, new Player(true, true), PICKAXE));
		assertEquals(FAIL, use(empty, new Player(false, false), PICKAXE));
		// A null item gives an empty stack, which the rack hands on to the empty-hand use instead
		// of refusing.
		assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, use(empty, BUILDER, null));
		assertFalse(holds(empty));
		// In a level where no rack was placed there is no block entity at POS, and the use is
		// expected to fail rather than throw.
		assertEquals(FAIL, use(new Level(false), BUILDER, PICKAXE));

		final Level client = placed(true);
		// The client reports success but the rack there stays empty.
		assertEquals(SUCCESS, use(client, BUILDER, PICKAXE));
		assertFalse(holds(client));
	}

	@Test
	void theOutlineIsBothShapesTurnedWithTheFacing() {
		final var def = MinePropCatalog.TOOL_RACK;
		// The expected outline is the union of both catalog shapes, turned by the same helper, so
		// each facing is compared with its own turned union.
		final var turned = Shapes.rotateHorizontal(Shapes.or(def.outline(), def.collision()));
		for (final var facing : MinePropBlock.FACING.getPossibleValues()) {
			final var state = MineProps.TOOL_RACK.defaultBlockState().setValue(MinePropBlock.FACING, facing);
			assertEquals(turned.get(facing).toAabbs(), state.getShape(new Level(false), POS).toAabbs());
		}
	}
}
