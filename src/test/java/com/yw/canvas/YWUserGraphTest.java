/*
 * Feeds stroke chunks into one member's graph and checks the bookkeeping. A chunk index already
 * seen for a line is rejected, and points from accepted chunks accumulate on that line. Lines can
 * be undone by id or from the newest. After a delete mark, lines that receive no further chunk are
 * listed for deletion.
 */
package com.yw.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member's strokes on the shared canvas, as chunks arrive from the drawing channel. */
@RunWith(RobolectricTestRunner.class)
public class YWUserGraphTest {
    /**
     * Takes x, y pairs, so the argument count must be even, or xy[i + 1] runs past the end.
     */
    private static ArrayList<PointF> points(float... xy) {
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new PointF(xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void repeatedChunksAreIgnoredAndUndoTakesTheLastLine() {
        YWUserGraph graph = new YWUserGraph(9);
        // Arguments are the line id, the chunk index, the colour, the width and the chunk's
        // points.
        assertTrue(graph.addLine(1, 0, 0xFF000000, 2f, points(0, 0, 1, 1)));
        assertFalse(graph.addLine(1, 0, 0xFF000000, 2f, points(5, 5)));
        assertTrue(graph.addLine(1, 1, 0xFF000000, 2f, points(2, 2)));
        graph.addLine(2, 0, 0xFFFF0000, 4f, points(3, 3));
        graph.addLine(3, 0, 0xFFFF0000, 4f, points(4, 4));

        // Three points: two from chunk 0 and one from chunk 1.
        assertEquals(3, graph.getLine(1).getPoints().size());
        assertTrue(graph.undoLine(2));
        assertFalse(graph.undoLine(2));
        assertEquals(List.of(1L, 3L), graph.getLineIDs());
        // Undo from the newest returns the removed line's id, first 3 and then 1, and 0 once no
        // line is left.
        assertEquals(3L, graph.undoLaseLine());
        assertEquals(1L, graph.undoLaseLine());
        assertEquals(0L, graph.undoLaseLine());
    }

    @Test
    public void linesThatGoSilentAfterTheMarkAreListedForDeletion() {
        YWUserGraph graph = new YWUserGraph(9);
        graph.addLine(1, 0, 0, 1f, points(0, 0));
        graph.addLine(2, 0, 0, 1f, points(0, 0));
        graph.prepareDeleteAllLines();
        graph.addLine(2, 1, 0, 1f, points(1, 1));
        assertEquals(Arrays.asList(1L), graph.getPrepareDeleteLines());
        // Clearing returns true while lines exist and false when there is nothing to clear.
        assertTrue(graph.clearAllLine());
        assertFalse(graph.clearAllLine());
    }
}
