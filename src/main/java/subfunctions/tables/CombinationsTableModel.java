package subfunctions.tables;

import java.util.List;

import locale.LocaleFactory;

/**
 * Read-only rows of the combinations table: a node and its combinations, one per line.
 */
public class CombinationsTableModel extends TestSituationsTableModel {

    public CombinationsTableModel(List<List<String>> data) {
        super(data, LocaleFactory.getCaption("combinations_table_node"),
                LocaleFactory.getCaption("combinations_table_combinations"));
    }
}
