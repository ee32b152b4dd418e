package com.weldelin.mds.common;

/** Gives access to the fields of a dictionary. */

public interface IDictonaryFields {
	/**
	 *
	 * @return The fields
	 */
	Object getFields();
}
