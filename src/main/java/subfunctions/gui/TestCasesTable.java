/*
 * Builds a dialog that stacks a single-selection table of test situations above a combinations
 * table in a vertical split pane, each table in a scroll pane with a localized titled border. Row
 * heights of the combinations table are computed once, in the constructor, from the line count of
 * each row's second column, which a nested text-area renderer draws. Callers reach the situations
 * table through its getter and can attach mouse and key listeners to it; the combinations table is
 * not exposed.
 */
package subfunctions.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import locale.LocaleFactory;

import subfunctions.tables.CombinationsTableModel;
import subfunctions.tables.TestSituationsTableModel;

/**
 * Window with the test situations of a test case above its combinations table. Row i of the test
 * situations table is path i of the test case.
 */
public class TestCasesTable extends JDialog {

    private JTable testCasesTable;
    private JTable combinationsTable;

    public TestCasesTable(Frame owner, String title, boolean modal, TestSituationsTableModel situations, CombinationsTableModel combinations) {
        super(owner, title, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        testCasesTable = new JTable(situations);
        testCasesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 0 of the situations model holds the short situation number, so capping it at 60
        // pixels leaves the width to the situation text.
        testCasesTable.getColumnModel().getColumn(0).setMaxWidth(60);

        combinationsTable = new JTable(combinations);
        combinationsTable.getColumnModel().getColumn(0).setMaxWidth(120);
        // Column 1 holds one combination per line; JTable's default label renderer would show the
        // "\n"-separated text on a single line.
        combinationsTable.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
        // Each row is as high as the number of combinations it lists.
        int lineHeight = combinationsTable.getFontMetrics(combinationsTable.getFont()).getHeight();
        for (int row = 0; row < combinations.getRowCount(); row++) {
            String text = String.valueOf(combinations.getValueAt(row, 1));
            // Example: "a\nb\nc" splits into 3 parts, so with a 16-pixel font line the row becomes
            // 3 * 16 + 2 = 50 pixels; "" still splits into one element, and trailing newlines are
            // dropped by split.
            int lines = Math.max(1, text.split("\n").length);
            // The max with the table's default row height keeps single-line rows from shrinking
            // below normal height.
            combinationsTable.setRowHeight(row, Math.max(combinationsTable.getRowHeight(), lines * lineHeight + 2));
        }

        JScrollPane situationsPane = new JScrollPane(testCasesTable);
        situationsPane.setBorder(BorderFactory.createTitledBorder(LocaleFactory.getCaption("test_cases_table_test_situations")));
        JScrollPane combinationsPane = new JScrollPane(combinationsTable);
        combinationsPane.setBorder(BorderFactory.createTitledBorder(LocaleFactory.getCaption("test_cases_table_combinations")));

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, situationsPane, combinationsPane);
        // A weight of 0.5 shares extra height equally between the two panes when the dialog is
        // resized.
        split.setResizeWeight(0.5);
        add(split);
        setSize(700, 600);
        setLocationRelativeTo(owner);
    }

    public JTable getTestCasesTable() {
        return testCasesTable;
    }

    /**
     * Listeners go only to the situations table; the combinations table gets none from this class.
     */
    public void addMouseListenerToTestCasesTable(MouseListener l) {
        testCasesTable.addMouseListener(l);
    }

    public void addKeyListenerToTestCasesTable(KeyListener l) {
        testCasesTable.addKeyListener(l);
    }

    /**
     * Shows a cell's text on several lines, split at "\n".
     */
    private static class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {

        /**
         * One renderer instance paints every cell, so text, font and both colours are set on each
         * call; otherwise one row's selection colours would carry over into the next row painted.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(value == null ? "" : value.toString());
            setFont(table.getFont());
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }
}
