package lanmevia.gui.mainview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;
import lanmevia.listeners.CrudListener;
import lanmevia.listeners.RightPanelListeningItem;
import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.BasicCell;
import lanmevia.model.impl.CrudModel;
import locale.LocaleFactory;
import main.gui.MainGui;
import main.gui.rightpanel.RightPanels;

/**
 * The CRUD matrix on screen: one row per function (first column), one column per entity, each
 * cell the action of that pair. Buttons add and remove functions and entities; a click on an
 * action, a function or an entity header puts it into its right panel. The table follows every
 * change of the crud it shows.
 */
@SuppressWarnings("serial")
public class CrudTable extends JPanel implements CrudListener {

    private Crud crud;
    private final MainGui mainGui;
    private final JTable table;
    private final MatrixModel model;

    private JButton addFunctionJB;
    private JButton addEntityJB;
    private JButton removeFunctionJB;
    private JButton removeEntityJB;

    /** Function of the last selected action or function cell, null when an entity was chosen. */
    private CrudFunction selectedFunction;
    /** Entity of the last selected action cell or entity header, null when a function was chosen. */
    private CrudEntity selectedEntity;
    /** The item this table last put into a right panel. */
    private RightPanelListeningItem<?> shownItem;

    public CrudTable(CrudModel crudModel, MainGui mainGui) {
        super(new BorderLayout());
        this.mainGui = mainGui;
        this.crud = crudModel;
        crud.addListener(this);

        model = new MatrixModel();
        table = new JTable(model);
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // An entity's column is shown selected over all rows.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setFillsViewportHeight(true);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    cellPressed(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
                }
            }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    headerPressed(table.columnAtPoint(e.getPoint()));
                }
            }
        });

        addFunctionJB = new JButton(LocaleFactory.getCaption("crud_table_add_function"));
        addFunctionJB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                crud.addFunction();
                structureChanged();
            }
        });
        addEntityJB = new JButton(LocaleFactory.getCaption("crud_table_add_entity"));
        addEntityJB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                crud.addEntity();
                structureChanged();
            }
        });
        removeFunctionJB = new JButton(LocaleFactory.getCaption("crud_table_remove_function"));
        removeFunctionJB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (selectedFunction != null && crud.getFunctions().contains(selectedFunction)) {
                    CrudFunction f = selectedFunction;
                    setSelected(null, null);
                    crud.removeFunction(f);
                    structureChanged();
                }
            }
        });
        removeEntityJB = new JButton(LocaleFactory.getCaption("crud_table_remove_entity"));
        removeEntityJB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (selectedEntity != null && crud.getEntities().contains(selectedEntity)) {
                    CrudEntity entity = selectedEntity;
                    setSelected(null, null);
                    crud.removeEntity(entity);
                    structureChanged();
                }
            }
        });
        setSelected(null, null);

        // Two rows of two, so that all four fit in a narrow centre.
        JPanel buttons = new JPanel(new GridLayout(2, 2, 4, 4));
        buttons.add(addFunctionJB);
        buttons.add(addEntityJB);
        buttons.add(removeFunctionJB);
        buttons.add(removeEntityJB);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(buttons);

        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public Crud getCrud() {
        return crud;
    }

    /**
     * Shows the given crud in place of the current one (an import or a loaded project). The old
     * crud's listeners are told that its matrix changed (its data-consistency test cases are
     * stale), then the new crud's listeners are told of the new matrix.
     */
    public void setCrud(Crud crud) {
        Crud old = this.crud;
        old.removeListener(this);
        this.crud = crud;
        crud.addListener(this);
        setSelected(null, null);
        if (shownItem != null && isInPanel(shownItem)) {
            mainGui.changeToDefaultRightPanel();
        }
        shownItem = null;
        old.notifyListeners();
        crud.notifyListeners();
    }

    /**
     * Rebuilds the columns (names may have changed) and selects again what was selected.
     */
    @Override
    public void modelChanged(Crud crud) {
        model.fireTableStructureChanged();
        restoreSelection();
    }

    private void cellPressed(int row, int column) {
        if (row < 0 || column < 0) {
            return;
        }
        int modelColumn = table.convertColumnIndexToModel(column);
        CrudFunction function = crud.getFunctions().get(row);
        if (modelColumn == 0) {
            setSelected(function, null);
            showInPanel((RightPanelListeningItem<?>) function, RightPanels.getCrudFunctionRightPanel());
        } else {
            CrudEntity entity = crud.getEntities().get(modelColumn - 1);
            setSelected(function, entity);
            showInPanel((RightPanelListeningItem<?>) crud.getAction(function, entity),
                    RightPanels.getCrudActionRightPanel());
        }
    }

    /**
     * A click on an entity's header selects its whole column; the corner header does nothing.
     */
    private void headerPressed(int column) {
        if (column < 0) {
            return;
        }
        int modelColumn = table.convertColumnIndexToModel(column);
        if (modelColumn == 0) {
            return;
        }
        CrudEntity entity = crud.getEntities().get(modelColumn - 1);
        setSelected(null, entity);
        restoreSelection();
        showInPanel((RightPanelListeningItem<?>) entity, RightPanels.getCrudEntityRightPanel());
    }

    private void setSelected(CrudFunction function, CrudEntity entity) {
        selectedFunction = function;
        selectedEntity = entity;
        removeFunctionJB.setEnabled(function != null);
        removeEntityJB.setEnabled(entity != null);
    }

    /**
     * Selects in the table the selected function's row and/or the selected entity's column (all
     * rows of it when no function is selected).
     */
    private void restoreSelection() {
        int row = selectedFunction == null ? -1 : crud.getFunctions().indexOf(selectedFunction);
        int column = selectedEntity == null ? -1 : crud.getEntities().indexOf(selectedEntity);
        if (row < 0 && column < 0) {
            return;
        }
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
        } else if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, table.getRowCount() - 1);
        }
        int viewColumn = table.convertColumnIndexToView(column + 1);
        table.setColumnSelectionInterval(viewColumn, viewColumn);
    }

    private void showInPanel(RightPanelListeningItem<?> item, ListenableAbstractRightPanel<?> panel) {
        shownItem = item;
        mainGui.changeRightPanel(item, panel);
    }

    /**
     * After an add or a remove: an item no longer in the crud leaves its panel for the default
     * one, and a shown action is put into its panel again so that its list of the other entities
     * is current.
     */
    private void structureChanged() {
        if (shownItem == null || !isInPanel(shownItem)) {
            return;
        }
        if (!isInCrud(shownItem)) {
            shownItem = null;
            mainGui.changeToDefaultRightPanel();
        } else if (shownItem instanceof CrudAction) {
            mainGui.changeRightPanel(shownItem, RightPanels.getCrudActionRightPanel());
        }
    }

    private boolean isInCrud(Object item) {
        if (item instanceof CrudAction) {
            return crud.getFunctionOfAction((CrudAction) item) != null;
        }
        if (item instanceof CrudFunction) {
            return crud.getFunctions().contains(item);
        }
        return crud.getEntities().contains(item);
    }

    /**
     * Whether the panel for this kind of item is shown and still edits the item.
     */
    private boolean isInPanel(Object item) {
        ListenableAbstractRightPanel<?> panel;
        if (item instanceof CrudAction) {
            panel = RightPanels.getCrudActionRightPanel();
        } else if (item instanceof CrudFunction) {
            panel = RightPanels.getCrudFunctionRightPanel();
        } else {
            panel = RightPanels.getCrudEntityRightPanel();
        }
        return panel.isShown() && panel.getActualListener() == item;
    }

    /**
     * Reads the current crud on every call: row = function, column 0 = the function, column
     * i = the action of the function and the (i-1)th entity.
     */
    private class MatrixModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return crud.getFunctions().size();
        }

        @Override
        public int getColumnCount() {
            return crud.getEntities().size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return new BasicCell(crud).toString();
            }
            return crud.getEntities().get(column - 1).getName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            CrudFunction function = crud.getFunctions().get(row);
            if (column == 0) {
                return function;
            }
            return crud.getAction(function, crud.getEntities().get(column - 1));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
