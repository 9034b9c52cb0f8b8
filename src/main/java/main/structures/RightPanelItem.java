/*
 * Lets a tree node fill a side panel: it names the panel kind it needs by an id constant and
 * exchanges its editable fields as an ordered list of strings.
 */
package main.structures;

import java.util.List;

public interface RightPanelItem {
	public static final int ID_PROJECT_PANEL = 1;
	public static final int ID_GRAPH_TABLE_PANEL = 2;
	public static final int ID_TEST_CASE_PANEL = 3;
	public static final int ID_GRAPH_CELL_PANEL = 4;
	public static final int ID_CRUD_PANEL = 5;
	public static final int ID_ACTION_PANEL = 6;
	public static final int ID_ENTITY_PANEL = 7;
	public static final int ID_FUNCTIONS_PANEL = 8;

	List<String> getFields();

	int getPanelId();

	void setFields(List<String> fields);
}
