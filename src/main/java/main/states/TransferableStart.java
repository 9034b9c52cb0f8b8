/*
 * Supplies the drag listener for the single START node of a graph. Each gesture asks the
 * GraphModel whether a start node already exists. If none does, the vertex gets a GraphNode named
 * START and the drag begins; otherwise an error dialog is shown and no drag starts.
 */
package main.states;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.swing.util.mxSwingConstants;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

import javax.swing.JOptionPane;

import locale.LocaleFactory;

import model.GraphModel;
import model.structures.impl.GraphNode;

public class TransferableStart implements TransferableCellState{
    
    private GraphModel graphModel;
    
    public TransferableStart(GraphModel graphModel)
    {
        this.graphModel = graphModel;
    }

    @Override
    public DragGestureListener getDragGestureListener(
            final mxCell vertex, final mxGraphTransferable transferable) {
        
        return new DragGestureListener(){

            @Override
            public void dragGestureRecognized(DragGestureEvent e) {
                // The model is queried at each gesture, not once when the listener is built.
                if(!graphModel.containsStart())
                {
                    vertex.setValue(new GraphNode("START"));
                    e.startDrag(null, mxSwingConstants.EMPTY_IMAGE,
                            new Point(), transferable, null);
                }
                else
                {
                    // A null parent makes the dialog use a default frame, so it is centered on the
                    // screen rather than over a window.
                    JOptionPane.showMessageDialog(null, LocaleFactory.getCaption("graph_already_contains_start"), LocaleFactory.getCaption("info"), JOptionPane.ERROR_MESSAGE);
                }
            }
            
        };
    }
    
}
