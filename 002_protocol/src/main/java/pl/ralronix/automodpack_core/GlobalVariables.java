package pl.ralronix.automodpack_core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** State shared by the whole protocol side. */
public final class GlobalVariables {

	/** The one logger, so that every warning lands under the same name. */
	public static final Logger LOGGER = LoggerFactory.getLogger(GlobalVariables.class);

	private GlobalVariables() {
	}
}
