package app.navigation;

/**
 * Holds only the links linkAll needs: four setters, but getters only for left and right.
 */
public interface NavNode {
	void setRight(NavNode node);

	void setDown(NavNode node);

	void setLeft(NavNode node);

	NavNode getRight();

	void setUp(NavNode node);

	NavNode getLeft();
}
