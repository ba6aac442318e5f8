/*
 * Holds one shared integer constant, DEFAULT_LIMIT, set to 245.
 */
package com.dramelor.im.parser;

public interface ImConstants {
	public static final int DEFAULT_LIMIT = 245;
}
