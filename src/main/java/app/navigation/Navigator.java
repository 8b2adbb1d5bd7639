package app.navigation;

/**
 * GraphNavigator uses try* for up/down and move* for left/right.
 */
public interface Navigator {
	public boolean tryPrevious();
	public boolean movePrevious();
	public Object current();
	public boolean tryNext();
	public boolean moveNext();
}
