// Stand-in for Minecraft.
package net.minecraft.world.item;

public class Item {

	final int maxDamage;

	public Item(final Properties properties) {
		maxDamage = properties.maxDamage;
	}

	public static class Properties {

		private int maxDamage;

		/**
		 * Minecraft also sets stack size one.
		 */
		public Properties durability(final int damage) {
			maxDamage = damage;
			return this;
		}
	}
}
