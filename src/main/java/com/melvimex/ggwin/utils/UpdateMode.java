/*
 * Four update modes as plain constants, with no data or behavior attached.
 */
package com.melvimex.ggwin.utils;

public enum UpdateMode {
	NONE,
	SOFT,
	HARD,
	AUTO,
}
