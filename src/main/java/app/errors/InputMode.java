/*
 * Enumerates seven input mode constants, with Default listed first.
 */
package app.errors;

public enum InputMode {
	Default, Chinese, ChineseChar, English, Number, FullChar, HalfChar

}
