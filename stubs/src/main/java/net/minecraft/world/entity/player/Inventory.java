// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import java.util.Collections;

import net.minecraft.world.item.ItemStack;

public class Inventory {

	private final ItemStack[] items = Collections.nCopies(36, ItemStack.EMPTY).toArray(new ItemStack[0]);

	/**
	 * Fills empty slots only; Minecraft also merges matching stacks.
	 */
	public boolean add(final ItemStack stack) {
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot].isEmpty()) {
				items[slot] = stack;
				return true;
			}
		}
		return false;
	}

	public ItemStack getItem(final int slot) {
		return items[slot];
	}
}
