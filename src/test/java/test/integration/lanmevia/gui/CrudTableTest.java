/*
 * The crud matrix view of a project created the way the program does it (needs a display: run
 * with xvfb-run). Cells and headers are pressed with mouse events, buttons clicked; no dialog opens.
 */
package test.integration.lanmevia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import lanmevia.gui.dialogs.DCTCasesDialog;
import lanmevia.gui.mainview.CrudTable;
import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.DCTestCaseTreeNode;
import lanmevia.model.Crud;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.CrudModel;
import locale.LocaleFactory;
import main.controllers.MainGuiPresenter;
import main.gui.rightpanel.RightPanels;
import main.structures.impl.ProjectTreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * setUp never calls start() on the presenter; each test works on the crud view of the first crud
 * matrix of a fresh project.
 */
public class CrudTableTest {

    private MainGuiPresenter presenter;
    private ProjectTreeNode project;
    private CrudTreeNode crudNode;
    private CrudTable table;
    private JTable matrix;

    @Before
    public void setUp() {
        presenter = new MainGuiPresenter();
        project = presenter.createProject(null);
        crudNode = project.getCrudMatrixes().get(0);
        table = crudNode.getCrudTable();
        // The matrix is the first JTable found depth-first inside the crud view.
        matrix = find(table, JTable.class, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                    && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String captionKey) {
        // With no button bearing that caption, find returns null and the click throws.
        find(table, AbstractButton.class, LocaleFactory.getCaption(captionKey)).doClick();
    }

    private static void press(Component c, Rectangle r) {
        // Presses button 1 at the centre of the rectangle, in the component's own coordinates.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void addAndRemoveFunctionsAndEntitiesAsTheUser() {
        Crud crud = table.getCrud();
        click("crud_table_add_function");
        click("crud_table_add_entity");
        // One add on top of the fresh matrix gives 4 functions and 4 rows; the new entity lands in
        // column 4, named "E4", behind the label column 0.
        assertEquals(4, crud.getFunctions().size());
        assertEquals(4, matrix.getRowCount());
        assertEquals("E4", matrix.getColumnName(4));
        assertEquals("Function/Entity", matrix.getColumnName(0));

        CrudFunction f2 = crud.getFunctions().get(1);
        // Pressing column 0 of row 1 selects the second function, so its panel edits f2; removing
        // it hides that panel and leaves 3 rows.
        press(matrix, matrix.getCellRect(1, 0, true));
        assertSame(f2, RightPanels.getCrudFunctionRightPanel().getActualListener());
        click("crud_table_remove_function");
        assertFalse(crud.getFunctions().contains(f2));
        assertFalse(RightPanels.getCrudFunctionRightPanel().isShown());
        assertEquals(3, matrix.getRowCount());

        CrudEntity e2 = crud.getEntities().get(1);
        // Header column 2 is the second entity, since column 0 is the label; after removal column
        // 2 shows "E3", so names are not renumbered.
        press(matrix.getTableHeader(), matrix.getTableHeader().getHeaderRect(2));
        assertSame(e2, RightPanels.getCrudEntityRightPanel().getActualListener());
        click("crud_table_remove_entity");
        assertFalse(crud.getEntities().contains(e2));
        assertEquals("E3", matrix.getColumnName(2));

        // A body cell maps to the action of that row's function and that column's entity, here
        // function 0 and entity 0.
        press(matrix, matrix.getCellRect(0, 1, true));
        assertSame(crud.getAction(crud.getFunctions().get(0), crud.getEntities().get(0)),
                RightPanels.getCrudActionRightPanel().getActualListener());
    }

    @Test
    public void followsAnImportedCrud() {
        // Marked saved so the check below shows that setting a crud marks the project unsaved.
        project.setSaved(true);
        CrudModel imported = new CrudModel();
        imported.addFunction();
        imported.addEntity();
        crudNode.setCrud(imported);
        assertSame(imported, table.getCrud());
        assertFalse(project.isSaved());
        // Renaming after setCrud must reach the matrix header and the project's entities table, so
        // both follow the new model.
        imported.getEntities().get(0).setName("Order");
        assertEquals(2, matrix.getColumnCount());
        assertEquals("Order", matrix.getColumnName(1));
        JTable entities = find(project.getEntities().get(0).getEntitiesTable(), JTable.class, null);
        assertEquals(1, entities.getRowCount());
        assertEquals("Order", entities.getValueAt(0, 0));
    }

    @Test
    public void dcTestCasesGoStaleWhenTheMatrixChanges() {
        // A LinkedHashMap keeps the entity order the dialog shows.
        Map<String, List<String>> cases = new LinkedHashMap<String, List<String>>();
        cases.put("E1", Arrays.asList("F1[C]", "F2[E2][R]"));
        presenter.generateDCTestCaseActionPerformed(crudNode, cases, "1RI");
        DCTestCaseTreeNode node = crudNode.getDCTESTCases().get(0);
        assertTrue(node.isActual());
        assertTrue(node.getName().endsWith(", 1RI"));

        // The dialog is already showing once constructed and is not modal, so the test goes on;
        // row 0 holds the entity and then its steps in order.
        DCTCasesDialog dialog = new DCTCasesDialog(node.getName(), node.getTestCases());
        JTable steps = find(dialog.getContentPane(), JTable.class, null);
        assertTrue(dialog.isVisible() && !dialog.isModal());
        assertEquals(node.getName(), dialog.getTitle());
        assertEquals(Arrays.asList("E1", "F1[C]", "F2[E2][R]"),
                Arrays.asList(steps.getValueAt(0, 0), steps.getValueAt(0, 1), steps.getValueAt(0, 2)));
        dialog.dispose();

        // Adding an entity marks the existing node stale; replacing the whole crud does the same
        // for the second node.
        click("crud_table_add_entity");
        assertFalse(node.isActual());

        presenter.generateDCTestCaseActionPerformed(crudNode, cases, "NR");
        DCTestCaseTreeNode second = crudNode.getDCTESTCases().get(1);
        crudNode.setCrud(new CrudModel());
        assertFalse(second.isActual());
    }
}
