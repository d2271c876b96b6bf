/*
 * Three values held by Main as the application's current state.
 */
package net.weltevia.kidsworld.app;

public enum AppState {
	APPS,
	SETTINGS,
	LOCKSCREEN
}
