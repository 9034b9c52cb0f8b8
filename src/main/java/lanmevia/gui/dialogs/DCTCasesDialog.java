package lanmevia.gui.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import locale.LocaleFactory;

/**
 * Non-modal window with the data-consistency test cases of a node: one row per entity, its test
 * steps in order in the columns 1, 2, 3, ... The constructor shows it.
 */
@SuppressWarnings("serial")
public class DCTCasesDialog extends JDialog {

    /**
     * @param name the window title (the test case node's name)
     * @param cases entity name -> its test steps in order, e.g. "F1[C]", "F2[E1][R]"
     */
    public DCTCasesDialog(String name, Map<String, List<String>> cases) {
        super();
        setTitle(name);
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        int steps = 0;
        for (List<String> list : cases.values()) {
            steps = Math.max(steps, list.size());
        }
        List<String> header = new ArrayList<String>();
        header.add(LocaleFactory.getCaption("list_table_entity"));
        for (int i = 1; i <= steps; i++) {
            header.add(String.valueOf(i));
        }
        DefaultTableModel model = new DefaultTableModel(header.toArray(), 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (Map.Entry<String, List<String>> entry : cases.entrySet()) {
            List<Object> row = new ArrayList<Object>();
            row.add(entry.getKey());
            row.addAll(entry.getValue());
            model.addRow(row.toArray());
        }

        JTable table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        fitColumns(table);
        // The window fits the table, up to 800 x 400 with scroll bars beyond that.
        Dimension size = table.getPreferredSize();
        table.setPreferredScrollableViewportSize(
                new Dimension(Math.max(200, Math.min(size.width, 800)), Math.max(60, Math.min(size.height, 400))));
        add(new JScrollPane(table));

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Widens every column to its widest header or cell.
     */
    private static void fitColumns(JTable table) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tc = table.getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            int width = headerRenderer.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column)
                    .getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, c.getPreferredSize().width);
            }
            tc.setPreferredWidth(width + 10);
            tc.setWidth(width + 10);
        }
    }
}
