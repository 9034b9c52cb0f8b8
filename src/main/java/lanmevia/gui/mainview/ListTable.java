package lanmevia.gui.mainview;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import lanmevia.model.Crud;
import locale.LocaleFactory;
import main.structures.impl.ProjectTreeNode;

/**
 * The entities or the functions of a project's crud, each with its description. The crud is read
 * from the project whenever the list is shown, since an import replaces it.
 */
@SuppressWarnings("serial")
public class ListTable extends JPanel {

    private final ProjectTreeNode project;
    private final boolean entities;
    private final ListModel model;

    /**
     * @param entities true for the entities, false for the functions
     */
    public ListTable(ProjectTreeNode project, boolean entities) {
        super(new BorderLayout());
        this.project = project;
        this.entities = entities;
        model = new ListModel();
        JTable table = new JTable(model);
        table.setFillsViewportHeight(true);
        add(new JScrollPane(table), BorderLayout.CENTER);

        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    model.fireTableDataChanged();
                }
            }
        });
    }

    /**
     * The crud of the project's crud matrix node, null while the project has none.
     */
    private Crud getCrud() {
        if (project.getCrudMatrixes().isEmpty()) {
            return null;
        }
        return project.getCrudMatrixes().get(0).getCrudTable().getCrud();
    }

    /**
     * Column 0 the name, column 1 the description of each entity or function.
     */
    private class ListModel extends AbstractTableModel {

        private List<?> items() {
            Crud crud = getCrud();
            if (crud == null) {
                return null;
            }
            return entities ? crud.getEntities() : crud.getFunctions();
        }

        @Override
        public int getRowCount() {
            List<?> items = items();
            return items == null ? 0 : items.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return LocaleFactory.getCaption(entities ? "list_table_entity" : "list_table_function");
            }
            return LocaleFactory.getCaption("list_table_description");
        }

        @Override
        public Object getValueAt(int row, int column) {
            Crud crud = getCrud();
            if (entities) {
                return column == 0 ? crud.getEntities().get(row).getName()
                        : crud.getEntities().get(row).getDescription();
            }
            return column == 0 ? crud.getFunctions().get(row).getName()
                    : crud.getFunctions().get(row).getDescription();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
