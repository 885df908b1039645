package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The base interface for all entities in domain model. The {@link #getId()} is
 * the unique identifier of domain classes.
 * 
 */
public interface Resource extends Serializable {
	/**
	 * Name of the field that will hold identifier value.
	 * 
	 */
	static final String ID_FIELD = "id";

	/**
	 * The unique identifier.
	 * 
	 * @return the id
	 */
	long getId();

}
