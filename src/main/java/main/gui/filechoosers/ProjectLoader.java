/*
 * Opens a project file chosen from .prj files and loads it in the background into a
 * ProjectTreeNode, which is then inserted into the main GUI. MyLoader reads the file text, parses
 * it with XMLUtility using the parent presenter, marks the result as saved from this file and
 * reports progress to the dialog's bar. done runs on the event thread to insert the project or
 * show why loading failed, then closes the dialog.
 */
package main.gui.filechoosers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.xml.parsers.ParserConfigurationException;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.exceptions.FileReadingException;
import main.exceptions.ParsingException;
import main.exceptions.ShowableException;
import main.gui.MainGui;
import main.structures.impl.ProjectTreeNode;
import main.utils.FileUtility;
import main.utils.GuiUtils;
import main.utils.XMLUtility;

import org.xml.sax.SAXException;

public class ProjectLoader extends AbstractFileChooser {

    public ProjectLoader(MainGuiPresenter parent) {
        super(parent);
    }

    @Override
    SwingWorker getWorker(JProgressBar progressBar, MainGui gui) {
        return new MyLoader(progressBar, gui);
    }

    @Override
    protected JFileChooser getChooser() {
        return GuiUtils.getJFileChooserWithNameExtensionFilterAndPredefinedFile(LocaleFactory.getCaption("project_file_type"), "prj", null);
    }

    private class MyLoader extends SwingWorker<ProjectTreeNode, Integer> {

        private JProgressBar bar;
        private MainGui gui;

        public MyLoader(JProgressBar bar, MainGui gui) {
            this.bar = bar;
            this.gui = gui;
        }

        @Override
        protected ProjectTreeNode doInBackground() throws FileReadingException, ParserConfigurationException, SAXException, IOException, ParsingException {
            String xml = FileUtility.getStringFromFile(file);
            // Progress steps are fixed: 20 after reading and 99 after parsing, which is the bar's
            // maximum.
            publish(20);
            ProjectTreeNode project = XMLUtility.createProjectFromXML(xml, parent);
            project.setFile(file);
            // Marked saved because the in-memory project now matches the file it came from.
            project.setSaved(true);
            publish(99);
            return project;
        }

        public void publicPublish(int percent) {
            publish(percent);
        }

        @Override
        protected void process(List<Integer> progressList) {
            // Several publish calls may arrive in one chunk, so only the latest value is shown.
            Integer percentComplete = progressList.get(progressList.size() - 1);
            bar.setValue(percentComplete);
        }

        @Override
        protected void done() {
            try {
                // get() rethrows a worker failure as ExecutionException and a cancel as
                // CancellationException, which is ignored.
                gui.insertProject(get());
            } catch (CancellationException ex) {

            } catch (InterruptedException ex) {
                Logger.getLogger(ProjectLoader.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                // ShowableException causes are shown with their own title; other failures are
                // logged and shown as a parsing error.
                if (ex.getCause() instanceof ShowableException) {
                    ShowableException es = (ShowableException) ex.getCause();
                    JOptionPane.showMessageDialog(gui, es.getMessage(),
                            es.getTitle(), JOptionPane.ERROR_MESSAGE);
                } else {
                    Logger.getLogger(ProjectLoader.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(gui, ex.getCause().getMessage(),
                            LocaleFactory.getCaption("exception_XML_parsing_error"), JOptionPane.ERROR_MESSAGE);
                }
            }
            // Reached after each caught outcome, including a cancel, so the progress dialog is
            // closed either way.
            dispose();
        }
    }
}
