/*
 * Checks that every vertex can reach at least one vertex that has no outgoing edges, using a
 * depth-first search for each pair of vertex and end. Progress is stored on each vertex's
 * AbstractGraphCell value in the visited and existWayToEnd flags, so each public method first
 * resets them. The graph field must be set before markAllAsNotVisited or isInDepth runs, which
 * both public methods do. NodeAchievableFromStart reuses validateForOneCell to test paths from the
 * start.
 */
package model.validators.impl;

import com.mxgraph.model.mxICell;

import java.util.Deque;
import java.util.LinkedList;

import locale.LocaleFactory;

import main.structures.Graph;

import model.structures.AbstractGraphCell;
import model.validators.GraphValidator;

public class EndAchievable implements GraphValidator {
    private Graph graph;

    @Override
    public boolean validate(Graph graph) {
        this.graph = graph;
        // Passing false also clears existWayToEnd, so results from an earlier call cannot carry
        // over.
        markAllAsNotVisited(false);
        Object[] all = graph.getChildVertices(graph.getDefaultParent());

        for (Object o : all) {
            mxICell end = (mxICell) o;

            // An end is a vertex with zero outgoing edges; for A->B->C, only C is an end, and A, B
            // and C all reach it.
            if (end.isVertex() && graph.getOutgoingEdges(end).length == 0) {
                for (Object object : all) {
                    mxICell cell = (mxICell) object;

                    if (cell.isVertex()) {
                        AbstractGraphCell c = (AbstractGraphCell) cell.getValue();
                        // Once a vertex has reached any end, its flag stays true and the
                        // short-circuit skips the search for later ends.
                        if (c.existWayToEnd || isInDepth(cell, end)) {

                            c.existWayToEnd = true;
                        } else
                            c.existWayToEnd = false;

                    }
                    // Visited marks are cleared after each search so the next search explores the
                    // whole graph again, while existWayToEnd is kept.
                    markAllAsNotVisited(true);

                }

            }

        }
        // One vertex that reached no end fails the graph; for example, D with only a self-loop
        // D->D is not an end, and its search finds none.
        for (Object o : all) {
            mxICell cell = (mxICell) o;

            if (cell.isVertex()) {
                AbstractGraphCell c = (AbstractGraphCell) cell.getValue();
                if (!c.existWayToEnd) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * All flags are reset first, so the answer depends only on a fresh search from vertex to end,
     * and a vertex equal to end counts as reachable.
     */
    public boolean validateForOneCell(Graph graph, mxICell vertex, mxICell end) {
        this.graph = graph;
        markAllAsNotVisited(false);

        if (end.isVertex() && vertex.isVertex()) {
            AbstractGraphCell c = (AbstractGraphCell) vertex.getValue();
            if (c.existWayToEnd || isInDepth(vertex, end)) {

                c.existWayToEnd = true;
            } else
                c.existWayToEnd = false;

            markAllAsNotVisited(true);
        }
        AbstractGraphCell c = (AbstractGraphCell) vertex.getValue();
        return c.existWayToEnd;
    }

    private void markAllAsNotVisited(boolean markJustVisited) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        for (Object o : all) {
            mxICell cell = (mxICell) o;
            if (cell.isVertex()) {
                AbstractGraphCell c = (AbstractGraphCell) cell.getValue();
                c.visited = false;
                if (!markJustVisited) c.existWayToEnd = false;
            }
        }
    }

    /**
     * Pushing and polling at the head makes the deque a stack, so the search goes depth first;
     * visited marks stop cycles, and getTerminal(false) follows only the target side of each edge.
     */
    private boolean isInDepth(mxICell root, mxICell end) {
        if (root.equals(end))
            return true;
        Deque<mxICell> deq = new LinkedList<>();
        deq.push(root);

        while (!deq.isEmpty()) {
            root = deq.pollFirst();
            Object[] vystupujici = graph.getOutgoingEdges(root);
            for (int i = 0; i < vystupujici.length; i++) {
                mxICell hrana = (mxICell) vystupujici[i];
                mxICell next = hrana.getTerminal(false);
                if (next.equals(end))
                    return true;
                AbstractGraphCell cell = (AbstractGraphCell) next.getValue();
                if (!cell.visited) {

                    cell.visited = true;
                    deq.push(next);
                }
            }

        }


        return false;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_there_cant_be_disconnected_parts");
    }
}
