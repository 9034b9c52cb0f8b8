/*
 * Hands out one shared instance of each right-side panel, creating it on first request and
 * returning the same object on every later call. The graph, project, test case, cell and crud
 * panels get their titles from LocaleFactory captions. The action, entity and function panels
 * receive fixed key strings instead. getRightPanelById maps the RightPanelItem panel constants
 * onto these getters, so callers can pick a panel from an item's id without knowing its class.
 */
package main.gui.rightpanel;

import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;
import lanmevia.gui.rightpanels.impl.CrudActionRightPanel;
import lanmevia.gui.rightpanels.impl.CrudEntityRightPanel;
import lanmevia.gui.rightpanels.impl.CrudFunctionRightPanel;
import lanmevia.gui.rightpanels.impl.CrudRightPanel;

import locale.LocaleFactory;
import main.structures.RightPanelItem;

/**
 * This class implements a singleton mechanism to return the right-side panels for
 * Graphs and Test cases respectively.
 * 
 */
public final class RightPanels {
	
	/**
	 * Each static field stays null until its getter first runs, and from then on holds that panel
	 * for the life of the class.
	 */
	private static AbstractRightPanel project;
	
	/**
	 * Panel to display graph details.
	 */
	private static AbstractRightPanel graph;
	
	private static AbstractRightPanel testCase;
	
	private static AbstractRightPanel cell;
	
	// CRUD panels
	
	private static AbstractRightPanel crud;
	
	private static ListenableAbstractRightPanel crudAction;
	
	private static ListenableAbstractRightPanel crudEntity;

	private static ListenableAbstractRightPanel crudFunction;
	
	/**
	 * Private constructor.
	 */
	private RightPanels() {
	}
	
	/**
	 * @return panel displaying Graph/Table details
	 */
	public static AbstractRightPanel getGraphTableRightPanel() {
		// Because of the null check, the caption is read only once, when the panel is first built.
		if(graph == null) {
			graph = new GraphTableRightPanel(LocaleFactory.getCaption("right_panel_graph_details"));
		}
		return graph;
	}
	
	/**
	 * @return panel displaying Project details
	 */
	public static AbstractRightPanel getProjectRightPanel() {
		if(project == null) {
			project = new ProjectRightPanel(LocaleFactory.getCaption("right_panel_project_details"));
		}
		return project;
	}
	
	/**
	 * @return panel displaying TestCase details
	 */
	public static AbstractRightPanel getTestCaseRightPanel() {
		if(testCase == null) {
			testCase = new TestCaseRightPanel(LocaleFactory.getCaption("right_panel_test_cases_details"));
		}
		return testCase;
	}
	
	/**
	 * @return panel displaying Cell details
	 */
	public static AbstractRightPanel getCellRightPanel() {
		if(cell == null) {
			cell = new CellRightPanel(LocaleFactory.getCaption("node_edge_details"));
		}
		return cell;
	}
	
	/**
	 * @return panel specified by it's ID or null if such panel is not supported.
	 */
	public static AbstractRightPanel getRightPanelById(final int panelId){
		// Any other id returns null.
		switch (panelId) {
			// Each case delegates to the matching lazy getter, so asking by id and asking directly
			// share the same instance.
			case RightPanelItem.ID_PROJECT_PANEL:
				return getProjectRightPanel();
			case RightPanelItem.ID_GRAPH_TABLE_PANEL:
				return getGraphTableRightPanel();
			case RightPanelItem.ID_TEST_CASE_PANEL:
				return getTestCaseRightPanel();
			case RightPanelItem.ID_GRAPH_CELL_PANEL:
				return getCellRightPanel();
                        // The four crud cases return the same instances as the public crud
                        // getters. Three of them are ListenableAbstractRightPanel objects,
                        // returned here under the AbstractRightPanel type.
                        case RightPanelItem.ID_CRUD_PANEL:
                                return getCrudRightPanel();
                        case RightPanelItem.ID_ACTION_PANEL:
                                return getCrudActionRightPanel();
                        case RightPanelItem.ID_ENTITY_PANEL:
                                return getCrudEntityRightPanel();
                        case RightPanelItem.ID_FUNCTIONS_PANEL:
                                return getCrudFunctionRightPanel();
			default:
				return null;
		}
	}
    /**
     * @return CrudRightPanel
     */
    public static AbstractRightPanel getCrudRightPanel() {
        if (crud == null) {
            crud = new CrudRightPanel(LocaleFactory.getCaption("right_panel_crud_details"));
        }
        return crud;
    }

	public static ListenableAbstractRightPanel getCrudActionRightPanel() {
		if (crudAction == null) {
			// The constructor receives the key string itself rather than a LocaleFactory caption.
			crudAction = new CrudActionRightPanel("crud_action");
		}
		return crudAction;
	}

	public static ListenableAbstractRightPanel getCrudFunctionRightPanel() {
		if (crudFunction == null) {
			crudFunction = new CrudFunctionRightPanel("crud_function");
		}
		return crudFunction;
	}

	public static ListenableAbstractRightPanel getCrudEntityRightPanel() {
		if (crudEntity == null) {
			crudEntity = new CrudEntityRightPanel("crud_entity");
		}
		return crudEntity;
	}

}
