/*
 * An ObjectList of any element type, also declared as a raw Iterable, that adds no members of its
 * own.
 */
package app.collections;

import util.ObjectList;

public class ButtonList<T> extends ObjectList<T> implements Iterable {

}
