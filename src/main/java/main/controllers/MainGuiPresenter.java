/*
 * Turns the main window's menu actions into work on whatever is selected in the project tree,
 * which the ProjectPresenter field tracks. Actions that need a selection first call nullPopup,
 * which shows a warning and makes the action return when no project, graph, test case or crud is
 * selected. Export actions build CSV, XML, JSON or HTML text from the selection, then ask for a
 * target file, confirm before overwriting an existing one, and write it through FileUtility,
 * showing any write error in a dialog. Import actions go the other way: an open dialog, a read and
 * a parse, and only on success is the result attached to the project or crud node. Graph actions
 * act on the selected graph's mxGraph component, and start shows the window on the Swing event
 * thread.
 */
package main.controllers;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import configuration.ConfigurationFactory;

import lanmevia.exceptions.CantLoadCrudException;
import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.messages.ConsystencyMessage;
import lanmevia.model.Crud;
import lanmevia.utils.CrudUtils;
import lanmevia.utils.validators.ConsistencyTest;

import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import locale.LocaleFactory;

import main.exceptions.FileReadingException;
import main.exceptions.FileWritingException;
import main.exceptions.ParsingException;
import main.exceptions.ShowableException;
import main.gui.DiagramList;
import main.gui.MainGui;
import main.gui.filechoosers.ProjectLoader;
import main.others.NameGenerator;
import main.structures.impl.GraphTableTreeNode;
import main.structures.impl.ProjectTreeNode;
import main.structures.impl.TestCaseTreeNode;
import main.utils.CSVUtility;
import main.utils.EAUtility;
import main.utils.FileUtility;
import main.utils.GuiUtils;
import main.utils.XMLUtility;

import model.GraphModel;
import model.functions.TestSituationsGenerator;
import model.structures.impl.GraphEdge;
import model.structures.impl.GraphNode;
import model.utils.GraphUtils;

import org.xml.sax.SAXException;

import subfunctions.controllers.ProjectPresenter;
import subfunctions.gui.DepthLevelInputDialog;

public class MainGuiPresenter {

    /**
     * Created before projectPresenter, so any call back into this presenter while MainGui is being
     * built finds projectPresenter still null; getModel and getCrud return null in that case
     * instead of failing.
     */
    private MainGui gui = new MainGui(this);
    /**
     * Holds the current tree selection (project, graph, test case, crud) that every action below
     * reads through its getActual... methods.
     */
    private ProjectPresenter projectPresenter = new ProjectPresenter(this);

    public ProjectPresenter getProjectPresenter() {
        return projectPresenter;
    }

    /**
     * A null selection is ignored, so the previous selection stays current in projectPresenter.
     */
    public void changeSelectedNode(DefaultMutableTreeNode selectedNode) {
        if (selectedNode == null) {
            return;
        }
        projectPresenter.changeSelectedNode(selectedNode);
    }

    //Menu events
    public void layoutGraph() {
        // nullPopup warns and returns true when no graph is selected, which ends the action before
        // the cast below could fail on a null graph.
        if (nullPopup(projectPresenter.getActualGraph(), LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_graph_to_auto_arrange"))) {
            return;
        }
        // makeHierarchical needs the mxGraph type, so the model's graph is cast to it; the layout
        // is applied directly to the selected graph's cells.
        GraphUtils.makeHierarchical(((mxGraph) projectPresenter.getActualGraph().getModel().getGraph()));
    }

    /**
     * The event is not used; the new project node is created and inserted by projectPresenter and
     * returned to the caller.
     */
    public ProjectTreeNode createProject(java.awt.event.ActionEvent evt) {
        return projectPresenter.createAndInsertProject();
    }

    public void loadProjectActionPerformed(java.awt.event.ActionEvent evt) {
        // The ProjectLoader gets this presenter and no reference to it is kept here; what it loads
        // and when is left to that object.
        new ProjectLoader(this);
    }
    public void saveProjectActionPerformed(java.awt.event.ActionEvent evt) {
        ProjectTreeNode project = projectPresenter.getActualProject();
        if (nullPopup(project, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_project_to_save"))) {
            return;
        }
        // The XML is built before any dialog is shown, so it reflects the project as it was when
        // the menu item was chosen.
        String xml = XMLUtility.getXMLFromProject(project);
        // Fixed-text warning about the .prj extension, shown before the chooser; the extension is
        // not added to the chosen name here.
        JOptionPane.showMessageDialog(gui,
                "V názvu souboru nutno uvést i příponu \".prj\".",
                "Varování",
                JOptionPane.WARNING_MESSAGE);
        // The chooser is filtered to .prj files and pre-filled with the file the project was last
        // saved to, which may be null for a project never saved.
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("project_file_type"), "prj", project.getFile());
        // Cancelling or closing the chooser, or approving with no file, ends the action without
        // writing anything.
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            // Only an existing file triggers the question; any answer other than Yes, including
            // closing the dialog, leaves saveFile different from YES_OPTION and skips the write.
            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), xml);
                    // The project's file and saved flag change only after the write succeeded; a
                    // FileWritingException leaves both as they were, so the project still counts
                    // as unsaved.
                    project.setFile(jf.getSelectedFile());
                    project.setSaved(true);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }

    public void testCaseExportCSVactionPerformed(java.awt.event.ActionEvent evt) {
        TestCaseTreeNode testCase = projectPresenter.getActualTestCase();
        if (nullPopup(testCase, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_test_cases_to_export"))) {
            return;
        }
        // The CSV text comes from the test case's table data, built before the chooser opens.
        String csv = CSVUtility.getCSVFromTestCases(testCase.getTableData());
        // The suggested file name is the test case name plus ".csv"; the same overwrite check as
        // the project save follows.
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("test_cases_csv_export_file_type"), "csv", new File(testCase.getName() + ".csv"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), csv);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void testCaseExportXMLactionPerformed(java.awt.event.ActionEvent evt) {
        TestCaseTreeNode testCase = projectPresenter.getActualTestCase();
        if (nullPopup(testCase, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_test_cases_to_export"))) {
            return;
        }
        // Each table row is written as an element labelled test_situation; wrapXMLWithMetaData
        // then adds the test case name and note under the keys given here, with test_situations as
        // the outer label.
        String xml = XMLUtility.getXMLFromTestCases(testCase.getTableData(), "test_situation");
        String wrapped = XMLUtility.wrapXMLWithMetaData(xml, "test_situations", "name", testCase.getName(),
                "note", testCase.getNote());
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("test_cases_xml_export_file_type"), "xml", new File(testCase.getName() + ".xml"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), wrapped);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void testCaseExportJSONactionPerformed(java.awt.event.ActionEvent evt) {
        TestCaseTreeNode testCase = projectPresenter.getActualTestCase();
        if (nullPopup(testCase, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_test_cases_to_export"))) {
            return;
        }
        String xml = XMLUtility.getXMLFromTestCases(testCase.getTableData(), "test_situation");
        String wrapped = XMLUtility.wrapXMLWithMetaData(xml, "test_situations", "name", testCase.getName(),
                "note", testCase.getNote());
        // Starts empty only so the variable is assigned on every path; the catch returns, so an
        // empty string is never written.
        String jsonIndented = "";
        try {
            // The JSON is produced by converting the wrapped XML with org.json, so the file holds
            // the same content as the XML export; toString(4) indents each level by four spaces.
            JSONObject xmlJSONObj = XML.toJSONObject(wrapped);
            jsonIndented = xmlJSONObj.toString(4);
        } catch (JSONException je) {
            // A conversion failure is reported under the XML parsing caption and ends the action
            // before any file chooser appears.
            JOptionPane.showMessageDialog(gui, je.getMessage(), LocaleFactory.getCaption("exception_XML_parsing_error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("test_cases_json_export_file_type"), "json", new File(testCase.getName() + ".json"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), jsonIndented);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void graphExportCSVactionPerformed(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_export"))) {
            return;
        }
        // The CSV is taken from the table's edit model, so it contains what the graph's table
        // holds rather than the drawn cells.
        String csv = CSVUtility.getCSVFromTabeModel(graph.getTable().getEditTableModel());
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_csv_file_type"), "csv", new File(graph.getName() + ".csv"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), csv);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void graphImportCSVactionPerformed(java.awt.event.ActionEvent evt) {
        ProjectTreeNode project = projectPresenter.getActualProject();
        if (nullPopup(project, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_project_to_import_graph_into"))) {
            return;
        }
        // No predefined file is passed, so the open dialog starts without a suggested name.
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_csv_file_type"), "csv", null);
        int choice = jf.showOpenDialog(gui);
        if (choice != JFileChooser.APPROVE_OPTION || jf.getSelectedFile() == null) {
            return;
        }
        // Shared generator state is cleared only after a file was accepted; cancelling the dialog
        // leaves it untouched.
        TestSituationsGenerator.clearAll();
        // The new graph gets the next generated name and is added to the project and the tree
        // only once the file was parsed.
        GraphTableTreeNode graph = new GraphTableTreeNode(project, new GraphModel(), NameGenerator.getNextGraphName());
        try {
            // reCreateGraph fills the new graph's model from the file; a ParsingException jumps to
            // the catch before the graph reaches the project or the tree.
            CSVUtility.reCreateGraph(graph.getModel(), jf.getSelectedFile());
            project.addGraphTable(graph);
            gui.insertGraphToProject(project, graph);
        } catch (ParsingException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void graphImportEAactionPerformed(java.awt.event.ActionEvent evt) {
        ProjectTreeNode project = projectPresenter.getActualProject();
        if (nullPopup(project, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_project_to_import_graph_into"))) {
            return;
        }
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_ea_file_type"), "xml", null);
        int choice = jf.showOpenDialog(gui);
        if (choice != JFileChooser.APPROVE_OPTION || jf.getSelectedFile() == null) {
            return;
        }
        TestSituationsGenerator.clearAll();
        // The file is searched for diagrams by its absolute path; an empty list produces only a
        // warning and nothing is imported.
        List<String> diagrams = EAUtility.getAllEAdiagrams(jf.getSelectedFile().getAbsolutePath());
        if (diagrams.isEmpty()) {
            JOptionPane.showMessageDialog(gui, LocaleFactory.getCaption("no_diagrams_in_file"), LocaleFactory.getCaption("info"), JOptionPane.WARNING_MESSAGE);
        } else {
            JFrame frame = new JFrame(LocaleFactory.getCaption("available_diagrams"));
            // The diagram names go in as an array together with the project, the chooser and the
            // window; choosing a diagram and importing it happen in that DiagramList window.
            DiagramList dl = new DiagramList(frame, diagrams.toArray(new String[diagrams.size()]), project, jf, gui);

            frame.setContentPane(dl);
            frame.pack();
            // A JFrame is not modal, so the method returns as soon as the window is shown, without
            // waiting for the user's choice.
            frame.setVisible(true);
        }
    }

    public void graphExportXMLactionPerformed(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_export"))) {
            return;
        }
        String gXml = XMLUtility.getXMLFromGraph(graph);
        // The graph XML is wrapped with the graph's name, id, description and linkage; the id is
        // turned into a string by concatenating it with "".
        String xml = XMLUtility.wrapXMLWithMetaData(gXml, "graph", "name", graph.getName(),
                "id", graph.getId() + "", "description", graph.getDescription(), "linkage", graph.getLinkage());

        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_xml_file_type"), "xml", new File(graph.getName() + ".xml"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), xml);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void graphExportJSONactionPerformed(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_export"))) {
            return;
        }
        String gXml = XMLUtility.getXMLFromGraph(graph);
        String xml = XMLUtility.wrapXMLWithMetaData(gXml, "graph", "name", graph.getName(),
                "id", graph.getId() + "", "description", graph.getDescription(), "linkage", graph.getLinkage());

        String jsonIndented = "";
        try {
            // Same XML-to-JSON route as the test case export: the graph XML with its metadata is
            // converted, and a failure stops the action with no file written.
            JSONObject xmlJSONObj = XML.toJSONObject(xml);
            jsonIndented = xmlJSONObj.toString(4);
        } catch (JSONException je) {
            JOptionPane.showMessageDialog(gui, je.getMessage(), LocaleFactory.getCaption("exception_XML_parsing_error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_json_file_type"), "json", new File(graph.getName() + ".json"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("file_exists_pt1")
                        + " '"
                        + jf.getSelectedFile().getName()
                        + "' " + LocaleFactory.getCaption("file_exists_pt2"),
                        LocaleFactory.getCaption("file_exists"),
                        JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), jsonIndented);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void graphImportActionPerformed(java.awt.event.ActionEvent evt) {
        ProjectTreeNode project = projectPresenter.getActualProject();
        if (nullPopup(project, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_project_to_import_graph_into"))) {
            return;
        }
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("graph_xml_file_type"), "xml", null);
        int choice = jf.showOpenDialog(gui);
        if (choice != JFileChooser.APPROVE_OPTION || jf.getSelectedFile() == null) {
            return;
        }
        // Generator state is cleared once a file is accepted, before reading, so it is cleared
        // even if the read or parse later fails.
        TestSituationsGenerator.clearAll();
        String xml;
        try {
            // A read failure is shown with the exception's own message and title and ends the
            // action before any parsing.
            xml = FileUtility.getStringFromFile(jf.getSelectedFile());
        } catch (FileReadingException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // The graph node is built from the XML for the selected project and only then inserted
            // into the project tree view.
            GraphTableTreeNode graph = XMLUtility.createGraphTableTreeNodeFromXML(project, xml);
            gui.insertGraphToProject(project, graph);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Parser and I/O errors are logged at SEVERE level and also shown to the user under
            // the XML parsing caption.
            Logger.getLogger(MainGuiPresenter.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(gui, ex.getMessage(), LocaleFactory.getCaption("exception_XML_parsing_error"), JOptionPane.ERROR_MESSAGE);
        } catch (ShowableException ex) {
            JOptionPane.showMessageDialog(getGui(), ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void RemoveAllCellsActionPerformed(java.awt.event.ActionEvent evt) {

        // Starts true so that, when the configuration does not require confirmation, the graph is
        // cleared without asking.
        boolean remove = true;

        // The confirmation is asked only when the configuration requires it, and before any graph
        // selection is checked. Any answer but Yes cancels.
        if (ConfigurationFactory.getConfirmGraphContentDelete()
                && JOptionPane.showConfirmDialog(gui,
                        LocaleFactory.getCaption("clear_graph_content_in_drawing_area"),
                        LocaleFactory.getCaption("confirm_delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            remove = false;
        }
        if (remove) {
            GraphTableTreeNode graph = projectPresenter.getActualGraph();
            // The selection check runs only after a confirmed request, so a user may confirm and
            // then be told no graph is selected.
            if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_graph_to_delete"))) {
                return;
            }

            // Takes the cells directly under the graph's default parent, which are the drawn nodes
            // and edges, and removes them in one call; refresh then redraws the emptied graph.
            Object[] all = graph.getModel().getGraph().getChildCells(graph.getModel().getGraph().getDefaultParent());
            graph.getModel().getGraph().removeCells(all);
            graph.getModel().getGraph().refresh();
        }
    }

    public void validateGraphActionPerformed(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_graph_for_validation"))) {
            return;
        }
        // validate reports only true or false; the reason is read afterwards from the model's
        // error message and shown in the error dialog.
        if (!graph.getModel().validate()) {
            JOptionPane.showMessageDialog(gui,
                    projectPresenter.getActualGraph().getModel().getErrorMessage(),
                    LocaleFactory.getCaption("graph_not_valid"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(gui,
                LocaleFactory.getCaption("graph_validation_no_inconsistenies_found"),
                LocaleFactory.getCaption("graph_is_valid"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void validateConsistency(ActionEvent evt) {
        CrudTreeNode crudTreeNode = this.projectPresenter.getActualCrud();

        // Unlike the graph actions, the title and message here are literal text, not captions from
        // LocaleFactory.
        if (this.nullPopup(crudTreeNode, "info", "select crud first")) return;

        // The test receives the crud node's tree parent, so the consistency check covers what that
        // parent holds rather than the crud node alone.
        ConsystencyMessage message = ConsistencyTest.testConsistency(crudTreeNode.getParent());

        // The message text is put in an AWT TextArea inside a scroll pane so a long report stays
        // readable; the null parent centres the dialog on the screen instead of over the main
        // window.
        JOptionPane.showMessageDialog(null, new JScrollPane(new TextArea(message.getMessage())), "Validation message", JOptionPane.INFORMATION_MESSAGE);
    }

    public void exportCrudAsXML(ActionEvent e) {
        CrudTreeNode crud = this.projectPresenter.getActualCrud();
        if (nullPopup(crud, "info", "select crud at first")) return;

        // The XML is generated from the crud model of the selected node; the two boolean arguments
        // are passed to CrudUtils unchanged.
        String xml = CrudUtils.generateXML(crud.getCrudTable().getCrud(), false, true);
        JOptionPane.showMessageDialog(gui, "V názvu souboru nutno uvést i příponu \".xml\".", "Varování", JOptionPane.WARNING_MESSAGE);
        // Every crud export suggests a fixed file name (crud_export with the format's extension)
        // rather than one derived from the crud.
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile("crud xml", "xml", new File("crud_export.xml"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui, LocaleFactory.getCaption("file_exists_pt1") + " '" + jf.getSelectedFile().getName() + "' " + LocaleFactory.getCaption("file_exists_pt2"), LocaleFactory.getCaption("file_exists"), JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), xml);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void exportCrudAsHTML(ActionEvent e) {
        CrudTreeNode crud = this.projectPresenter.getActualCrud();
        if (nullPopup(crud, "info", "select crud at first")) return;

        String html = CrudUtils.generateHTML(crud.getCrudTable().getCrud(), false, true);
        JOptionPane.showMessageDialog(gui, "V názvu souboru nutno uvést i příponu \".html\".", "Varování", JOptionPane.WARNING_MESSAGE);
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile("crud html", "html", new File("crud_export.html"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui, LocaleFactory.getCaption("file_exists_pt1") + " '" + jf.getSelectedFile().getName() + "' " + LocaleFactory.getCaption("file_exists_pt2"), LocaleFactory.getCaption("file_exists"), JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), html);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * technical picks the CSV layout: true gives the technical form, false the visual form. The
     * value is unboxed, so a null Boolean throws NullPointerException.
     */
    public void exportCrudAsCSV(ActionEvent e, Boolean technical) {
        CrudTreeNode crud = this.projectPresenter.getActualCrud();
        if (nullPopup(crud, "info", "select crud at first")) return;

        String csv;

        if (technical) {
            csv = CrudUtils.generateTechnicalCSV(crud.getCrudTable().getCrud());
        } else {
            csv = CrudUtils.generateVisualCSV(crud.getCrudTable().getCrud());
        }

        JOptionPane.showMessageDialog(gui, "V názvu souboru nutno uvést i příponu \".csv\".", "Varování", JOptionPane.WARNING_MESSAGE);
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile("crud csv", "csv", new File("crud_export.csv"));
        if (jf.showSaveDialog(gui) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            int saveFile = JOptionPane.YES_OPTION;

            if (jf.getSelectedFile().exists()) {
                saveFile = JOptionPane.showConfirmDialog(gui, LocaleFactory.getCaption("file_exists_pt1") + " '" + jf.getSelectedFile().getName() + "' " + LocaleFactory.getCaption("file_exists_pt2"), LocaleFactory.getCaption("file_exists"), JOptionPane.YES_NO_OPTION);
            }
            if (saveFile == JOptionPane.YES_OPTION) {
                try {
                    FileUtility.writeStringToFile(jf.getSelectedFile(), csv);
                } catch (FileWritingException ex) {
                    JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void GenerateTestSituationsActionPerformed(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_graph_for_generation_of_test_cases"))) {
            return;
        }
        // The graph must pass validation before the depth dialog opens; an invalid graph shows the
        // model's error message and stops here.
        if (!graph.getModel().validate()) {
            JOptionPane.showMessageDialog(gui,
                    projectPresenter.getActualGraph().getModel().getErrorMessage(),
                    LocaleFactory.getCaption("graph_not_valid"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog gets the window and this presenter; the depth level and the generation itself
        // are handled from that dialog.
        new DepthLevelInputDialog(gui, this);
    }

    public void undoGraphEdit(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_undo"))) {
            return;
        }

        // While the project is marked saved, the undo history is emptied before undoing, so edits
        // made before the save cannot be reverted through it.
        if (projectPresenter.getActualProject().isSaved()) {
            graph.getModel().getComponent().undoManager.clear();
        }
        graph.getModel().getComponent().undoManager.undo();
    }

    public void redoGraphEdit(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_redo"))) {
            return;
        }

        // Redo uses the same undo manager as undoGraphEdit but never clears its history first.
        graph.getModel().getComponent().undoManager.redo();
    }

    public void zoomIn(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_zoom_in"))) {
            return;
        }
        // Zooming changes only the view of the selected graph's component, not its cells.
        graph.getModel().getComponent().zoomIn();
    }

    public void zoomOut(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_zoom_out"))) {
            return;
        }
        graph.getModel().getComponent().zoomOut();
    }

    public void showPriorities(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_show_priorities"))) {
            return;
        }
        GraphModel graphModel = graph.getModel();
        ArrayList<mxICell> edgesToFormat = graphModel.getEdges();
        ArrayList<mxICell> nodesToFormat = graphModel.getNodes();
        // The flag lives on the graph model, so each graph remembers on its own whether priority
        // highlighting is on; this method toggles it.
        boolean visualizationTurnedOn = graphModel.proritiesVisualizationTurnedOn;

        if (!visualizationTurnedOn) {
            graphModel.proritiesVisualizationTurnedOn = true;
            // Turning priority highlighting on also marks end-node highlighting as off, so the two
            // views never count as active together.
            graphModel.endNodesVisualizationTurnedOn = false;
            for (mxICell edge : edgesToFormat) {
                GraphEdge edgeMetadata = ((GraphEdge) edge.getValue());
                // Edges with no priority keep their current style. Matching is exact and
                // case-sensitive: "high" gives a red stroke of width 6, "medium" green width 5,
                // "low" grey width 4, and any other text such as "High" resets the style to
                // default.
                if (edgeMetadata.getPriority() != null) {
                    if (edgeMetadata.getPriority().compareTo("high") == 0) {
                        edge.setStyle("startArrow=none;strokeWidth=6;strokeColor=#FF0000");
                    } else if (edgeMetadata.getPriority().compareTo("medium") == 0) {
                        edge.setStyle("startArrow=none;strokeWidth=5;strokeColor=#66AA00");
                    } else if (edgeMetadata.getPriority().compareTo("low") == 0) {
                        edge.setStyle("startArrow=none;strokeWidth=4;strokeColor=#AAAAAA");
                    } else {
                        edge.setStyle("");
                    }
                }
            }
            for (mxICell node : nodesToFormat) {
                // Nodes whose style is exactly StartStyle are skipped in every pass so the start
                // node keeps its own look.
                if (node.getStyle().compareTo("StartStyle") != 0) {
                    GraphNode nodeMetadata = ((GraphNode) node.getValue());
                    // A node with no priority, or one other than high, medium or low, gets the
                    // plain ellipse with a blue stroke of width 1.5, the same style used when
                    // highlighting is turned off.
                    if (nodeMetadata.getPriority() != null) {
                        if (nodeMetadata.getPriority().compareTo("high") == 0) {
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=6;strokeColor=#FF0000");
                        } else if (nodeMetadata.getPriority().compareTo("medium") == 0) {
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=5;strokeColor=#66AA00");
                        } else if (nodeMetadata.getPriority().compareTo("low") == 0) {
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=4;strokeColor=#AAAAAA");
                        } else {
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=1.5;strokeColor=#0000AA");
                        }
                    } else {
                        node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=1.5;strokeColor=#0000AA");
                    }

                }
            }
            // Styles were set cell by cell, so the component is refreshed once at the end to
            // redraw them.
            graphModel.getComponent().refresh();
        } else {
            // Turning off resets every edge to the default style and every non-start node to the
            // plain blue ellipse, whatever priority they carry.
            graphModel.proritiesVisualizationTurnedOn = false;
            for (mxICell edge : edgesToFormat) {
                edge.setStyle("");
            }
            for (mxICell node : nodesToFormat) {
                if (node.getStyle().compareTo("StartStyle") != 0) {
                    node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=1.5;strokeColor=#0000AA");
                }
            }
            graphModel.getComponent().refresh();
        }
    }

    public void showEndNodes(java.awt.event.ActionEvent evt) {
        GraphTableTreeNode graph = projectPresenter.getActualGraph();
        if (nullPopup(graph, LocaleFactory.getCaption("info"), LocaleFactory.getCaption("select_a_graph_to_show_end_nodes"))) {
            return;
        }
        GraphModel graphModel = graph.getModel();
        ArrayList<mxICell> nodesToFormat = graphModel.getNodes();
        ArrayList<mxICell> edgesToFormat = graphModel.getEdges();
        // Same toggle pattern as showPriorities, with its own flag on the graph model.
        boolean visualizationTurnedOn = graphModel.endNodesVisualizationTurnedOn;

        if (!visualizationTurnedOn) {
            graphModel.endNodesVisualizationTurnedOn = true;
            // Turning end-node highlighting on also marks priority highlighting as off, and the
            // edges are reset first so no priority colours remain on them.
            graphModel.proritiesVisualizationTurnedOn = false;
            for (mxICell edge : edgesToFormat) {
                edge.setStyle("");
            }
            for (mxICell node : nodesToFormat) {
                if (node.getStyle().compareTo("StartStyle") != 0) {
                    GraphNode nodeMetadata = ((GraphNode) node.getValue());
                    // Edges are examined in order: an edge whose source terminal is this node
                    // means the node has an outgoing edge, so it gets the plain style and the loop
                    // stops; an incoming edge sets the grey end-node style and the loop continues.
                    int edgeCount = node.getEdgeCount();
                    for (int i = 0; i < edgeCount; i++) {
                        mxCell edge = (mxCell) node.getEdgeAt(i);
                        // Example: edges [incoming, outgoing] set grey, then plain and stop, so
                        // the node ends plain; edges [incoming, incoming] leave it grey. A node
                        // with no edges never enters the loop and keeps its current style.
                        if (edge.getTerminal(true).equals(node)) {
                            // a node with an outgoing edge is not an end node
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=1.5;strokeColor=#0000AA");
                            break;
                        } else {
                            node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#EEEEEE;strokeWidth=2;strokeColor=#000000");
                        }
                    }
                }
            }
            graphModel.getComponent().refresh();
        } else {
            // Turning off resets edges and non-start nodes to the plain styles, the same reset
            // showPriorities uses.
            graphModel.endNodesVisualizationTurnedOn = false;
            for (mxICell edge : edgesToFormat) {
                edge.setStyle("");
            }
            for (mxICell node : nodesToFormat) {
                if (node.getStyle().compareTo("StartStyle") != 0) {
                    node.setStyle("shape=ellipse;perimeter=ellipsePerimeter;fillColor=#FFFFFF;strokeWidth=1.5;strokeColor=#0000AA");
                }
            }
            graphModel.getComponent().refresh();
        }
    }





    // Common methods

    public boolean nullPopup(Object o, String title, String message) {
        // The warning dialog is modal, so it is closed before true is returned; callers return
        // immediately on true.
        if (o == null) {
            JOptionPane.showMessageDialog(gui, message, title, JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    public GraphModel getModel() {
        // Returns null when there is no presenter yet or no graph is selected; callers must handle
        // a null model.
        if (projectPresenter == null) {
            return null;
        }
        if (projectPresenter.getActualGraph() == null) {
            return null;
        }
        return projectPresenter.getActualGraph().getModel();
    }

    public Crud getCrud() {
        // Same null chain as getModel, ending at the crud model held by the selected crud node's
        // table.
        if (projectPresenter == null) {
            return null;
        }
        if (projectPresenter.getActualCrud() == null) {
            return null;
        }
        return projectPresenter.getActualCrud().getCrudTable().getCrud();
    }

    public MainGui getGui() {
        return gui;
    }

    public final void start() {
        // invokeLater runs the setup on the Swing event dispatch thread, so the window is
        // configured and shown there, not on the calling thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The icon is loaded as a classpath resource through the class loader of the
                // anonymous Runnable.
                Image icon = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("images/icon.gif"));
                gui.setIconImage(icon);
                gui.setTitle("PCTgen");
                // The window opens at 870 by 640 pixels after icon and title are set.
                gui.setSize(870, 640);
                gui.setVisible(true);
            }
        });
    }

    public void importCrudFromXml() {
        CrudTreeNode ctn = this.projectPresenter.getActualCrud();
        if (nullPopup(ctn, LocaleFactory.getCaption("info"), "select crud first")) {
            return;
        }
        // The crud import needs a selected crud node, because the loaded crud replaces that node's
        // content rather than creating a new node.
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile("crud xml", "xml", null);
        int choice = jf.showOpenDialog(gui);
        if (choice != JFileChooser.APPROVE_OPTION || jf.getSelectedFile() == null) {
            return;
        }
        String xml;
        try {
            xml = FileUtility.getStringFromFile(jf.getSelectedFile());
        } catch (FileReadingException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            Crud crud = CrudUtils.createCrudFromXML(xml);
            // setCrud is reached only when parsing succeeded; a CantLoadCrudException leaves the
            // node's existing crud unchanged.
            ctn.setCrud(crud);
        } catch (CantLoadCrudException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void importCrudFromCSV(Boolean technical) {
        CrudTreeNode ctn = this.projectPresenter.getActualCrud();
        if (nullPopup(ctn, LocaleFactory.getCaption("info"), "select crud first")) {
            return;
        }
        JFileChooser jf = GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile("crud csv", "csv", null);
        int choice = jf.showOpenDialog(gui);
        if (choice != JFileChooser.APPROVE_OPTION || jf.getSelectedFile() == null) {
            return;
        }
        String csv;
        try {
            csv = FileUtility.getStringFromFile(jf.getSelectedFile());
        } catch (FileReadingException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            Crud crud;

            // technical selects the technical or visual CSV parser, matching the two
            // exportCrudAsCSV layouts; a null Boolean throws on unboxing.
            if (technical) {
                crud = CrudUtils.createCrudFromTechnicalCSV(csv);
            } else {
                crud = CrudUtils.createCrudFromVisualCSV(csv);
            }

            ctn.setCrud(crud);
        } catch (CantLoadCrudException ex) {
            JOptionPane.showMessageDialog(gui, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void generateDCTestCaseActionPerformed(CrudTreeNode ctn, Map<String, List<String>> testSteps, String level) {
        // Creation of the test case node from the steps and level is handed over to
        // projectPresenter.
        getProjectPresenter().createDCTestCaseNode(ctn, testSteps, level);
    }
}
