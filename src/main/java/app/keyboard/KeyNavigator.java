/*
 * Declares backward and forward step attempts, plus queries for whether a previous, current or
 * next item exists.
 */
package app.keyboard;

public interface KeyNavigator {
	public boolean tryPrevious();
	public boolean hasPrevious();
	public boolean hasCurrent();
	public boolean tryNext();
	public boolean hasNext();
}
