/*
 * One-method callback interface taking the selected graph cell as an mxICell.
 */
package main.listeners;

import com.mxgraph.model.mxICell;

public interface CellListener {
    void cellSelected(mxICell cell);
}
