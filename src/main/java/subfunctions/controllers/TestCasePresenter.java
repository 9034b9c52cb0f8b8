/*
 * Opens a window that lists one TestCaseTreeNode's test cases and edge combinations, and ties row
 * selection to edge highlighting in the main graph. A double-click or the space key picks a row,
 * whose edge deque, taken from the combinations list by the same index, is restyled in the
 * parent's graph. Closing the window resets those styles and clears the generator's shared data.
 * The static helpers turn edge deques into the string rows behind the table models, reading each
 * deque from tail to head.
 */
package subfunctions.controllers;

import com.mxgraph.model.mxICell;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import main.controllers.MainGuiPresenter;
import main.structures.impl.TestCaseTreeNode;

import model.functions.TestSituationsGenerator;

import subfunctions.gui.TestCasesTable;
import subfunctions.tables.CombinationsTableModel;
import subfunctions.tables.TestSituationsTableModel;

/**
 * Třída pro zobrazení tabulky testovacích případů dle nastavení v testCase.
 */
public class TestCasePresenter {

    /**
     * Used only to reach the graph component so it can redraw after edge styles change.
     */
    private MainGuiPresenter parent;
    /**
     * Source of the rows and combinations; when it is null, showTable does nothing.
     */
    private TestCaseTreeNode testCase;

    public TestCasePresenter(MainGuiPresenter parent, TestCaseTreeNode test) {
        this.parent = parent;
        testCase = test;
    }

    /**
     * Metoda, která zobrazí tabulku testovacích situací v nastaveném formátu.
     *
     * @param title název, který se má zobrazit jako název tabulky
     */
    public void showTable(String title) {
        if (testCase != null)
            showTable(title, testCase.getTableData(), testCase.getCombinationsData(), testCase.getCombinationsTable());

    }

    /**
     * Row i is highlighted using combinationsTable.get(i), so data and combinationsTable must be
     * in the same order.
     */
    private void showTable(String title, List<List<String>> data, List<List<String>> dataCombination, List<Deque<mxICell>> combinationsTable) {
        TestCasesTable tab = new TestCasesTable(null, title, false, new TestSituationsTableModel(data), new CombinationsTableModel(dataCombination));

        JTable testCasesTable = tab.getTestCasesTable();

        tab.addMouseListenerToTestCasesTable(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int selected = tab.getTestCasesTable().getSelectedRow();
                    if (selected < 0) return;
                    highlightPath(combinationsTable.get(selected), combinationsTable);
                }
            }
        });
        tab.addKeyListenerToTestCasesTable(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int selected = testCasesTable.getSelectedRow();
                    if (selected < 0) {
                        // With no selection, -1 makes the increment below land on row 0; an empty
                        // table does nothing.
                        if (testCasesTable.getRowCount() == 0) return;
                        else selected = -1;
                    }
                    selected++;
                    // Past the last row the selection wraps; with 3 rows and row 2 selected, 3
                    // exceeds 2, so row 0 is chosen.
                    if (selected <= testCasesTable.getRowCount() - 1) {
                        testCasesTable.setRowSelectionInterval(selected, selected);
                    } else {
                        selected = 0;
                        testCasesTable.setRowSelectionInterval(selected, selected);
                    }
                    highlightPath(combinationsTable.get(selected), combinationsTable);
                }
            }
        });
        tab.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Styles are reset before the refresh so the redraw shows plain edges, and then
                // the generator's static state is cleared.
                setDefaultHighlighting(combinationsTable);
                parent.getModel().getComponent().refresh();
                TestSituationsGenerator.clearAll();
            }
        });

        // Shows the window on the Swing event thread, with an icon loaded from images/icon.gif on
        // the classpath.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Image icon = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("images/icon.gif"));
                tab.setIconImage(icon);
                tab.setVisible(true);
            }
        });
    }



    /**
     * Převede seznam kombinací hran na data do tabulky
     *
     * @return data které bude zobrazeny v tabulce
     */
    public static List<List<String>> getCombinationsTableData() {
        List<List<String>> data = new ArrayList<>();
        // Each map entry becomes one row: the vertex value, then all of its combinations in one
        // cell, one per line.
        for (mxICell key : TestSituationsGenerator.combinationsTable.keySet()) {
            List<String> line = new ArrayList<>();
            line.add(key.getValue().toString());
            String celkova = "";
            for (Deque<mxICell> kombinaceProUzel : TestSituationsGenerator.combinationsTable.get(key)) {
                String kombinace = "";
                // Reads each deque from tail to head; a deque holding e2 then e1 from its head
                // gives "e1 - e2", with no separator after the last edge.
                Iterator<mxICell> it = kombinaceProUzel.descendingIterator();
                int combinationCounter = 0;
                while (it.hasNext()) {
                    kombinace += it.next().getValue();
                    if (combinationCounter < kombinaceProUzel.size() - 1) {
                        kombinace += " - ";
                    }
                    combinationCounter++;
                }
                // Every combination line ends with a newline, including the last one.
                celkova += kombinace+"\n";
            }
            line.add(celkova);
            data.add(line);
        }
        return data;

    }

    /**
     * Převede seznam hran, které odpovídají sekvenci na textová data, které se mají zobrazit v tabulce
     *
     * @param cells sekvence hran
     * @return jednoduchá dvourozměrná tabulka, která určuje jaká data se budou zobrazit
     */
    public static List<List<String>> getTestCaseTableData(List<Deque<mxICell>> cells) {
        // Row numbers start at 1 and follow list order, matching the index used when a row is
        // picked.
        int counter = 1;
        List<List<String>> data = new ArrayList<>();
        for (Deque<mxICell> deque : cells) {
            Object[] komb = getDequeData(deque);


            String text = "";
            for (int i = 0; i < komb.length; i++) {
                text += ((mxICell) komb[i]).getValue().toString();
                if (i < komb.length - 1) text += " - ";
            }
            List<String> line = new ArrayList<>();
            line.add(counter + "");
            line.add(text);
            counter++;
            data.add(line);
        }
        return data;
    }


    /**
     * Copies the deque into an array from tail to head without removing anything.
     */
    static Object[] getDequeData(Deque<mxICell> deq) {
        Object[] data = new Object[deq.size()];
        Iterator<mxICell> it = deq.descendingIterator();
        int counter = 0;
        while (it.hasNext()) {
            data[counter] = it.next();
            counter++;
        }
        return data;
    }

    private void highlightPath(Deque<mxICell> path, List<Deque<mxICell>> combinationsTable) {
        // With no combinations, nothing is restyled or redrawn.
        if (combinationsTable.isEmpty()) return;
        // Clearing every path first leaves only the chosen path highlighted.
        setDefaultHighlighting(combinationsTable);
        for (mxICell edge : path) {
            // Replaces the whole style string instead of merging it with the edge's existing
            // style.
            edge.setStyle("startArrow=none;strokeWidth=4;strokeColor=#0000CC");
        }
        parent.getModel().getComponent().refresh();
    }

    private void setDefaultHighlighting(List<Deque<mxICell>> combinationsTable) {
        if (combinationsTable == null) return;
        for (Deque<mxICell> deque : combinationsTable)
            for (mxICell edge : deque) {
                // The empty style removes any style the edge carried, not only the highlight; a
                // null list is ignored.
                edge.setStyle("");
            }
    }


}
