// Stand-in for Minecraft.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> {

	private final List<T> values;

	/**
	 * Takes no name, unlike Minecraft's.
	 */
	EnumProperty(final List<T> values) {
		this.values = values;
	}

	public List<T> getPossibleValues() {
		return values;
	}
}
