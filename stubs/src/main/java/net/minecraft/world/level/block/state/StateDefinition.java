// Stand-in for Minecraft.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {

	private final List<S> states;

	private StateDefinition(final List<S> states) {
		this.states = states;
	}

	public List<S> getPossibleStates() {
		return states;
	}

	public static final class Builder<O, S> {

		private final O owner;
		private final List<EnumProperty<?>> properties = new ArrayList<>();

		public Builder(final O owner) {
			this.owner = owner;
		}

		public Builder<O, S> add(final EnumProperty<?>... added) {
			// Unlike Minecraft, which throws on a duplicate property, this stub accepts it again.
			properties.addAll(List.of(added));
			return this;
		}

		public StateDefinition<O, S> create(final BiFunction<O, Map<EnumProperty<?>, Object>, S> factory) {
			List<Map<EnumProperty<?>, Object>> mixes = List.of(Map.of());
			for (final EnumProperty<?> property : properties) {
				final List<Map<EnumProperty<?>, Object>> longer = new ArrayList<>();
				for (final Map<EnumProperty<?>, Object> mix : mixes) {
					for (final Object value : property.getPossibleValues()) {
						final Map<EnumProperty<?>, Object> values = new HashMap<>(mix);
						values.put(property, value);
						longer.add(values);
					}
				}
				mixes = longer;
			}
			return new StateDefinition<>(mixes.stream().map(values -> factory.apply(owner, values)).toList());
		}
	}
}
