/*
 * Maps a text key to the string shown in the UI.
 */
package app.services;

public interface Translator {
	
    String translate(String key);
}
