/*
 * Serves a list of string rows to a Swing table, one inner list per row, indexed by column. It is
 * read-only because isCellEditable is inherited unchanged from AbstractTableModel. Column headers
 * are localized captions by default, or whatever names a subclass passes to the protected
 * constructor.
 */
package subfunctions.tables;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import locale.LocaleFactory;

/**
 * Read-only rows of test situations: the number of the situation and its edges, "e1 - e2 - ...".
 */
public class TestSituationsTableModel extends AbstractTableModel {

    private final String[] columnNames;
    private List<List<String>> data;

    public TestSituationsTableModel(List<List<String>> data) {
        this(data, LocaleFactory.getCaption("test_situations_table_number"),
                LocaleFactory.getCaption("test_situations_table_situation"));
    }

    /**
     * The column count equals the number of names, so each row list needs at least that many
     * entries or getValueAt throws.
     */
    protected TestSituationsTableModel(List<List<String>> data, String... columnNames) {
        this.data = data;
        this.columnNames = columnNames;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int r, int c) {
        return data.get(r).get(c);
    }
}
