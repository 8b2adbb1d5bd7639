/*
 * Checks how three navigators move a selection and what each WrapMode does at an end: TO wraps to
 * the other end, STAY keeps the last actor, and EMPTY steps off to no selection (null), later
 * re-entering at an end. Every try* and move* call returns whether a move happened. On
 * PlainListNavigator, try* steps along the list while moveNext fails. On ListNavigator, move*
 * steps along the list and try* succeeds only in EMPTY mode. GraphNavigator links nodes given row
 * by row, with null ending each row.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class NavigatorTest {
    private final Actor a = new Actor();
    private final Actor b = new Actor();
    private final Actor c = new Actor();

    private PlainListNavigator plain(PlainListNavigator.WrapMode mode) {
        PlainListNavigator navigator = new PlainListNavigator();
        navigator.wrapMode = mode;
        navigator.addActor(a);
        navigator.addActor(b);
        navigator.addActor(c);
        return navigator;
    }

    private ListNavigator list(PlainListNavigator.WrapMode mode) {
        ListNavigator navigator = new ListNavigator();
        navigator.wrapMode = mode;
        navigator.addActor(a);
        navigator.addActor(b);
        navigator.addActor(c);
        return navigator;
    }

    @Test
    public void plainListWrapModes() {
        PlainListNavigator to = plain(PlainListNavigator.WrapMode.TO);
        // From no selection, tryPrevious enters at the last actor, c; tryNext then wraps from c to
        // a.
        assertTrue(to.tryPrevious());
        assertSame(c, to.current());
        assertTrue(to.tryNext());
        assertSame(a, to.current());
        assertFalse(to.moveNext());

        PlainListNavigator stay = plain(PlainListNavigator.WrapMode.STAY);
        // Three steps reach a, b and c; a fourth fails and c stays selected.
        stay.tryNext();
        stay.tryNext();
        stay.tryNext();
        assertFalse(stay.tryNext());
        assertSame(c, stay.current());

        PlainListNavigator empty = plain(PlainListNavigator.WrapMode.EMPTY);
        // From a, tryPrevious steps off the start to null and returns false; tryNext then
        // re-enters at a.
        empty.tryNext();
        assertFalse(empty.tryPrevious());
        assertNull(empty.current());
        assertTrue(empty.tryNext());
        assertSame(a, empty.current());
    }

    @Test
    public void listNavigatorMovesSidewaysAndTriesOnlyInEmptyMode() {
        ListNavigator to = list(PlainListNavigator.WrapMode.TO);
        assertFalse(to.tryNext());
        assertTrue(to.movePrevious());
        assertSame(c, to.current());
        assertTrue(to.moveNext());
        assertSame(a, to.current());

        ListNavigator empty = list(PlainListNavigator.WrapMode.EMPTY);
        // In EMPTY mode tryNext first enters at a, then a second tryNext returns false and clears
        // the selection; tryPrevious then enters at c, and moveNext from c steps off the end to
        // null.
        assertTrue(empty.tryNext());
        assertSame(a, empty.current());
        assertFalse(empty.tryNext());
        assertNull(empty.current());
        assertTrue(empty.tryPrevious());
        assertSame(c, empty.current());
        assertFalse(empty.moveNext());
        assertNull(empty.current());

        ListNavigator stay = list(PlainListNavigator.WrapMode.STAY);
        // movePrevious selects c, so moveNext from the end fails and c stays.
        stay.movePrevious();
        assertFalse(stay.moveNext());
        assertSame(c, stay.current());
    }

    @Test
    public void graphLinksRowsAndColumnsAndWraps() {
        GraphNavigator navigator = new GraphNavigator();
        GraphNavigator.GraphNode[] n = new GraphNavigator.GraphNode[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = navigator.createNode(new Actor());
        }
        // rows: 0 1 2 / 3 4 5 6-less row of two plus one: 3 4, then 5 below
        navigator.linkAll(n[0], n[1], n[2], null, n[3], n[4], null, n[5]);
        assertSame(n[1], n[0].right);
        assertSame(n[0], n[1].left);
        assertSame(n[3], n[0].down);
        assertSame(n[0], n[3].up);
        assertSame(n[4], n[1].down);
        // the longer row's extra node goes down to the last node of the row below
        assertSame(n[4], n[2].down);
        // Node 4 has node 1 above it, not node 2, so node 2 keeps a down link but no up link.
        assertNull(n[2].up);
        assertSame(n[5], n[3].down);
        assertSame(n[5], n[4].down);
        assertSame(n[3], n[5].up);

        navigator.setRoot(n[0]);
        assertTrue(navigator.tryNext());
        // tryNext from no selection enters at the root and returns true; tryPrevious from the root
        // fails and, in the default mode, keeps it.
        assertSame(n[0].payload, navigator.current());
        assertFalse(navigator.tryPrevious());
        assertSame(n[0].payload, navigator.current());

        navigator.wrapMode = PlainListNavigator.WrapMode.TO;
        assertTrue(navigator.movePrevious());
        // In TO mode movePrevious from node 0 wraps to the end of its row, node 2.
        assertSame(n[2].payload, navigator.current());

        navigator.wrapMode = PlainListNavigator.WrapMode.EMPTY;
        assertFalse(navigator.moveNext());
        assertNull(navigator.current());
        // In EMPTY mode moveNext from node 2 steps off to null; tryPrevious then enters at node 5,
        // the last one linked.
        assertTrue(navigator.tryPrevious());
        assertSame(n[5].payload, navigator.current());
    }
}
