/*
 * Shows an EditTableModel as a single-selection Swing table and turns mouse gestures into model
 * actions. In the header, a popup trigger opens the create menu over the first column or the
 * delete menu for the clicked edge column. In the body, a gesture over the first column either
 * opens the delete menu for that row's node (popup trigger) or passes the node to every registered
 * CellListener (single left click). Column indexes are converted to model indexes first, so index
 * 0 always means the node column.
 */
package main.tables;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import main.listeners.CellListener;

public class EditTable extends JTable implements Serializable {

    private final EditTableModel model;
    private List<CellListener> cellListeners;

    public EditTable(final EditTableModel model) {
        super(model);
        this.model = model;
        cellListeners = new ArrayList<>();

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Installed before createDefaultColumnsFromModel so the generated columns go into the
        // model's custom column model, which attaches the edge editors and headers.
        setColumnModel(model.getMyColumnModel());
        createDefaultColumnsFromModel();

        // Both press and release are handled because Swing platforms differ in which of the two
        // reports isPopupTrigger.
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                processHeaderClicks(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                processHeaderClicks(e);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
                if (e.isPopupTrigger()) {
                    if (index == 0) {
                        // The view row is converted to a model row so getNode returns the node
                        // shown under the mouse.
                        model.showDeletePopUpMenu(model.getNode(convertRowIndexToModel(rowAtPoint(e.getPoint()))), e);
                    }
                } else {
                    if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                        if (index == 0) {
                            // Only plain single left clicks in the node column notify listeners;
                            // double clicks fall through to normal editing.
                            for (CellListener c : cellListeners) {
                                c.cellSelected(model.getNode(convertRowIndexToModel(rowAtPoint(e.getPoint()))));
                            }
                        }
                    }
                }
            }
        });
    }

    private void processHeaderClicks(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int index = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
            if (index == 0) {
                model.showCreatePopUpMenu(e);
            }
            else if (index > 0) {
                model.showDeletePopUpMenu(model.getEdge(index), e);
            }
        }
    }

    public void addCellListener(CellListener c){
        cellListeners.add(c);
    }

    public EditTableModel getEditTableModel(){
        return model;
    }
}
