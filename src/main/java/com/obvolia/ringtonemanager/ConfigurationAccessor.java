/*
 * Declares an abstract contract to init, load and write configuration.
 */
package com.obvolia.ringtonemanager;

abstract class ConfigurationAccessor {
	public abstract void init();
	
	public abstract void loadConfiguration();
	
	public abstract void writeConfiguration();
}
