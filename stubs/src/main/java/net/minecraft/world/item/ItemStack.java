// Stand-in for Minecraft.
package net.minecraft.world.item;

public final class ItemStack {

	public static final ItemStack EMPTY = new ItemStack(null, 0);

	private final Item item;
	private int count;

	public ItemStack(final Item item, final int count) {
		this.item = item;
		this.count = count;
	}

	public boolean isEmpty() {
		return item == null || count <= 0;
	}

	public ItemStack split(final int amount) {
		final int taken = Math.min(amount, count);
		count -= taken;
		return new ItemStack(item, taken);
	}

	/**
	 * Checks only the item's maximum damage, unlike Minecraft, which also rejects unbreakable
	 * stacks.
	 */
	public boolean isDamageableItem() {
		return !isEmpty() && item.maxDamage > 0;
	}
}
