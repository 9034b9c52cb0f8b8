/*
 * Lets the user pick diagrams from a list of names, choose whether final nodes are created, and
 * pick one of three fork-handling modes, then imports the picked diagrams into a project. The
 * checkbox and radio buttons report changes through itemStateChanged, which keeps createFinalNodes
 * and forks current. The import button's SelectListener reads those values, hides the hosting
 * frame and asks EAUtility for graphs from the file chosen in jf. Each returned graph becomes a
 * graph tree node that is added to the project and the GUI before its graph model is built.
 */
package main.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import locale.LocaleFactory;

import main.structures.EAGraph;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.utils.EAUtility;

import model.GraphModel;
import model.functions.TestSituationsGenerator;

public class DiagramList extends JPanel implements ItemListener {

    private JList selectList;
    private List<String> selectedDiagrams = new ArrayList<>();
    private JFrame selectFrame;
    private JCheckBox finalNodesCheckbox;
    private JRadioButton turnForksRadioButton;
    private JRadioButton collapseForksRadioButton;
    private JRadioButton serializeForksRadioButton;
    /**
     * Starts true to match the checkbox, which is selected before its listener is attached and so
     * fires no event.
     */
    private boolean createFinalNodes = true;
    /**
     * Fork mode parsed from the selected radio button's action command: 0 turn, 1 collapse, 2
     * serialize. Its default of 0 matches the turn button, which is selected before any listener
     * is attached.
     */
    private int forks;

    private ProjectTreeNode project;
    private JFileChooser jf;
    private MainGui gui;

    public DiagramList(JFrame frame, String[] list, ProjectTreeNode project, JFileChooser jf, MainGui mainGui) {
        super();
        this.setPreferredSize(new Dimension(400, 340));
        selectFrame = frame;
        this.project = project;
        this.jf = jf;
        this.gui = mainGui;
        selectList = new JList(list);
        this.setLayout(new BorderLayout());

        JButton button = new JButton(LocaleFactory.getCaption("diagram_list_import_button"));
        button.addActionListener(new SelectListener());
        selectList.setVisibleRowCount(10);
        JScrollPane listScroller = new JScrollPane(selectList);
        
        //checkbox
        finalNodesCheckbox = new JCheckBox(LocaleFactory.getCaption("diagram_list_end_nodes"));
        finalNodesCheckbox.setSelected(true);
        finalNodesCheckbox.addItemListener(this);
        
        turnForksRadioButton = new JRadioButton(LocaleFactory.getCaption("diagram_list_turn_forks"));
        // The action commands hold the numeric fork mode that itemStateChanged parses back into
        // forks, so each command string must stay a parseable integer.
        turnForksRadioButton.setActionCommand(String.valueOf(0));
        turnForksRadioButton.setSelected(true);
        
        collapseForksRadioButton = new JRadioButton(LocaleFactory.getCaption("diagram_list_collapse_forks"));
        collapseForksRadioButton.setActionCommand(String.valueOf(1));
        
        serializeForksRadioButton = new JRadioButton(LocaleFactory.getCaption("diagram_list_serialize_forks"));
        serializeForksRadioButton.setActionCommand(String.valueOf(2));     
        
        //Group the radio buttons.
        ButtonGroup forkButtons = new ButtonGroup();
        forkButtons.add(turnForksRadioButton);
        forkButtons.add(collapseForksRadioButton);
        forkButtons.add(serializeForksRadioButton);
        
        turnForksRadioButton.addItemListener(this);
        collapseForksRadioButton.addItemListener(this);
        serializeForksRadioButton.addItemListener(this);

        add(listScroller, BorderLayout.NORTH);
        add(button, BorderLayout.SOUTH);
        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.add(finalNodesCheckbox);
        choices.add(turnForksRadioButton);
        choices.add(collapseForksRadioButton);
        choices.add(serializeForksRadioButton);
        add(choices, BorderLayout.CENTER);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getItemSelectable();
        if (source == finalNodesCheckbox) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                createFinalNodes = false;
            } else {
                createFinalNodes = true;
            }
        } else if (source == turnForksRadioButton){
            // Only the SELECTED event updates forks, so the DESELECTED event from the button being
            // left cannot overwrite it. For example, choosing collapse parses "1" into forks.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                forks = Integer.parseInt(turnForksRadioButton.getActionCommand());
            }     
        } else if (source == collapseForksRadioButton){
            if (e.getStateChange() == ItemEvent.SELECTED) {
                forks = Integer.parseInt(collapseForksRadioButton.getActionCommand());
            }  
        } else if (source == serializeForksRadioButton){
            if (e.getStateChange() == ItemEvent.SELECTED) {
                forks = Integer.parseInt(serializeForksRadioButton.getActionCommand());
            }  
        }
    }
    
    class SelectListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // JList returns the indices in ascending order. With nothing selected the array is
            // empty and the import still runs.
            int selected[] = selectList.getSelectedIndices();

            for (int selectedIndex : selected) {
                String value = (String) selectList.getModel().getElementAt(
                        selectedIndex);
                // Names are appended to the shared selectedDiagrams list, which
                // getSelectedDiagrams then hands to the import below.
                selectedDiagrams.add(value);
            }
            selectFrame.setVisible(false);

            //Submit diagram selections
            List<String> diagramList = getSelectedDiagrams();
            boolean createFinalNodes = isCreateFinalNodes();
            int forks = getForks();
            // Clears TestSituationsGenerator's static state before any graph from this import is
            // built.
            TestSituationsGenerator.clearAll();
            // Requires jf to already hold a selected file. Its absolute path, the chosen names,
            // the final-node flag and the fork mode decide which graphs are returned.
            for (EAGraph eaGraph : EAUtility.getSelectedGraphs(jf.getSelectedFile().getAbsolutePath(),
                    diagramList, createFinalNodes, forks)) {
                GraphModel graphModel = new GraphModel();
                // The tree node shares graphModel, so the model that buildMxGraph fills after
                // insertion is the one the project and GUI already hold.
                GraphTableTreeNode graph = new GraphTableTreeNode(project, graphModel, eaGraph.getName());
                project.addGraphTable(graph);
                gui.insertGraphToProject(project, graph);
                EAUtility.buildMxGraph(graphModel, eaGraph);
            }    
        }
    }

    /**
     * @return the selectedDiagrams
     */
    public List<String> getSelectedDiagrams() {
        return selectedDiagrams;
    }

    /**
     * @return the createFinalNodes
     */
    public boolean isCreateFinalNodes() {
        return createFinalNodes;
    }

    /**
     * @return forks
     */
    public int getForks() {
        return forks;
    }
}
