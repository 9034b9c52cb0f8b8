package main.states;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.util.mxGraphTransferable;

import java.awt.dnd.DragGestureListener;

/**
 * Decides what a palette entry puts into its vertex when a drag starts.
 */
public interface TransferableCellState {
    DragGestureListener getDragGestureListener(mxCell vertex, mxGraphTransferable transferable);
}
