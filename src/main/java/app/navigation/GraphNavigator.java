/*
 * Moves a cursor over a grid of linked GraphNode cells: tryPrevious and tryNext step up and down,
 * movePrevious and moveNext step left and right, and current returns the payload under the cursor.
 * linkAll builds the four-way links from rows of nodes separated by nulls, and setRoot picks where
 * a null cursor starts. At an edge, wrapMode decides whether the cursor stays, is cleared, or
 * jumps to the far end of the same line.
 */
package app.navigation;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class GraphNavigator implements Navigator {
	GraphNode root;
	GraphNode cursor = null;
	/**
	 * Defaults to STAY, while both list navigators default to TO.
	 */
	public PlainListNavigator.WrapMode wrapMode = PlainListNavigator.WrapMode.STAY;

	@Override
	public boolean tryPrevious() {
		// With no cursor, it starts at root and follows down links to the bottom of root's column;
		// if the column loops back to root, it stops on the node just above root.
		if(null == cursor){
			cursor = root;
			while (null != cursor.down){
				if(cursor.down == root){
					return true;
				}else{
					cursor = cursor.down;
				}
			}
		}else{
			if(null != cursor.up){
				cursor = cursor.up;
				return true;
			}
			switch (wrapMode){
				case STAY:
					return false;
				case EMPTY:
					cursor = null;
					return false;
				case TO:
				default:
					while (null != cursor.down){
						cursor = cursor.down;
					}
					return true;
			}
		}
		return true;
	}

	@Override
	public boolean movePrevious() {
		if(null == cursor){
			cursor = root;
			return true;
		}else{
			if(null != cursor.left){
				cursor = cursor.left;
				return true;
			}
			switch (this.wrapMode){
				case STAY:
					return false;
				case EMPTY:
					cursor = null;
					return false;
				case TO:
				default:
					while (null != cursor.right){
						cursor = cursor.right;
					}
					return true;
			}
		}
	}

	@Override
	public Object current() {
		return null == cursor? null: cursor.payload;
	}

	@Override
	public boolean tryNext() {
		// With no cursor, it selects root and reports success without walking the column.
		if(null == cursor){
			cursor = root;
		}else{
			if(null != cursor.down){
				cursor = cursor.down;
				return true;
			}
			switch (wrapMode){
				case STAY:
					return false;
				case EMPTY:
					cursor = null;
					return false;
				case TO:
				default:
					while (null != cursor.up){
						cursor = cursor.up;
					}
					return true;
			}
		}
		return true;
	}

	@Override
	public boolean moveNext() {
		if(null == cursor){
			cursor = root;
			return true;
		}else{
			if(null != cursor.right){
				cursor = cursor.right;
				return true;
			}
			switch (this.wrapMode){
				case STAY:
					return false;
				case EMPTY:
					cursor = null;
					return false;
				case TO:
				default:
					while (null != cursor.left){
						cursor = cursor.left;
					}
					return true;
			}
		}
	}

	/**
	 * lastRow advances one step along the row above for each node after the first, so the k-th
	 * node of a row links up to the k-th node above. When the row above runs out, isLeftRight
	 * becomes true: the new node still points up at that row's last node, but that node keeps its
	 * own down link.
	 */
	public void linkAll(NavNode... nodes) {

		// null 分隔各行：同行节点左右相连，并与上一行对应位置的节点上下相连
		NavNode lastRow = null;
		NavNode prev = null;
		for (NavNode n : nodes) {
			boolean isLeftRight = false;
			if (n != null) {
				if (prev != null) {
					if(lastRow != null) {
						if(lastRow.getRight() != null){
							lastRow = lastRow.getRight();
							isLeftRight = false;
						} else {
							isLeftRight = true;
						}
					} else {
						isLeftRight = true;
					}
					prev.setRight(n);
					n.setLeft(prev);
				}
				if (lastRow != null) {
					if(!isLeftRight) {
						lastRow.setDown(n);
					}
					n.setUp(lastRow);
				}
				prev = n;
			} else if (n == null && prev != null) {
				while (lastRow != null && lastRow.getRight() != null) {
					lastRow.getRight().setDown(prev);
					lastRow = lastRow.getRight();
				}
				while (prev.getLeft() != null) {
					prev = prev.getLeft();
				}
				lastRow = prev;
				prev = null;
			}
		}
		// The last row has no closing null, so the fill-down runs again here. Every node must be a
		// GraphNode, because each setter casts.
		while (lastRow != null && lastRow.getRight() != null) {
			lastRow.getRight().setDown(prev);
			lastRow = lastRow.getRight();
		}
	}

	/**
	 * Returns an unlinked node; links come only from linkAll.
	 */
	public GraphNode createNode(Actor button) {
		GraphNode node = new GraphNode();
		node.setPayload(button);
		return node;
	}

	/**
	 * The navigator reads the public link fields directly. NavNode exposes getters only for left
	 * and right, and those are all linkAll needs to walk a row.
	 */
	public static class GraphNode implements NavNode {
		public GraphNode up = null;
		public GraphNode down = null;
		public GraphNode left = null;
		public GraphNode right = null;
		public Object payload = null;

		@Override
		public void setRight(NavNode node) {
			this.right = (GraphNode) node;
		}

		@Override
		public void setDown(NavNode node) {
			this.down = (GraphNode) node;
		}

		@Override
		public void setLeft(NavNode node) {
			this.left = (GraphNode) node;
		}

		@Override
		public NavNode getRight() {
			return this.right;
		}

		@Override
		public void setUp(NavNode node) {
			this.up = (GraphNode) node;
		}

		@Override
		public NavNode getLeft() {
			return this.left;
		}

		public void setPayload(Object payload){
			this.payload = payload;
		}
	}

	/**
	 * The cast means the root must be a GraphNode; every move reads it when the cursor is null.
	 */
	public void setRoot(NavNode node){
		this.root = (GraphNode) node;
	}
}
