/*
 * Shows a GraphModel's graph in an editable, gridded, zoomable Swing canvas and turns mouse
 * presses into calls on registered GraphMouseListeners. A press on a cell is routed by button and
 * cell kind to the matching vertex or edge callback, and a press on empty space calls
 * onNothingSelected. Ctrl plus the wheel zooms, and the undo manager is taken from the model so
 * the canvas and the model share one.
 */
package main.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxUndoManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import main.listeners.GraphMouseListener;
import main.structures.impl.GraphMxImpl;

import model.GraphModel;

public class GraphComponent extends mxGraphComponent {

    private List<GraphMouseListener> listeners;
    public mxUndoManager undoManager;
    
    public GraphComponent(GraphModel model) {
        // model.getGraph() must return a GraphMxImpl, or this cast throws ClassCastException.
        super((GraphMxImpl) model.getGraph());
        this.undoManager = model.undoManager;
        this.listeners = new ArrayList<GraphMouseListener>();
        setGridVisible(true);
        setToolTips(true);
        setConnectable(true);
        setEnterStopsCellEditing(true);
        setPreferredSize(new Dimension(5000, 5000));
        getGraphControl().addMouseListener(new MouseAdapter() {
            // Handle click events on cells
            @Override
            public void mousePressed(MouseEvent e) {
                final mxCell cell = (mxCell) getCellAt(e.getX(), e.getY());

                if (cell != null) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // Right clicks test vertex and edge separately, so a cell that is neither
                        // notifies no listener.
                        if (cell.isVertex()) {
                            for (GraphMouseListener l : listeners) {
                                l.onRightButtonVertexSelected(cell);
                            }
                        }
                        if (cell.isEdge()) {
                            for (GraphMouseListener l : listeners) {
                                l.onRightButtonEdgeSelected(cell);
                            }
                        }
                    } else if (SwingUtilities.isLeftMouseButton(e)) {
                        if (cell.isVertex()) {
                            for (GraphMouseListener l : listeners) {
                                l.onLeftButtonVertexSelected(cell);
                            }
                        } else {
                            // Left clicks treat any cell that is not a vertex as an edge.
                            for (GraphMouseListener l : listeners) {
                                l.onLeftButtonEdgeSelected(cell);
                            }
                        }
                    }
                } else {
                    // A press on empty space notifies onNothingSelected whatever the button.
                    for (GraphMouseListener l : listeners) {
                        l.onNothingSelected();
                    }
                }
            }
        });

        MouseWheelListener wheelTracker = new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isControlDown()) {
                    // Qualified with GraphComponent.this because an unqualified call would resolve
                    // to this listener's own mouseWheelMoved and recurse.
                    GraphComponent.this.mouseWheelMoved(e);
                }
            }
        };

        this.addMouseWheelListener(wheelTracker);

        this.getViewport().setOpaque(true);
        this.getViewport().setBackground(Color.WHITE);
    }

    /**
     * Listeners are notified in the order they were added, and a listener added twice is called
     * once per registration.
     */
    public void addMouseButtonListener(GraphMouseListener l) {
        listeners.add(l);
    }

    protected void mouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation, with the wheel moved away from the user, zooms in. A rotation of
        // zero or more zooms out.
        if (e.getWheelRotation() < 0) {
            zoomIn();
        } else {
            zoomOut();
        }
    }
}
