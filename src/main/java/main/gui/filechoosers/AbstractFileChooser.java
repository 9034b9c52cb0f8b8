/*
 * Asks for a file and, if one is approved, loads it on a background worker while a dialog shows a
 * progress bar and a cancel button. Everything happens in the constructor. The dialog is built and
 * the chooser from getChooser is shown. Only on approval is the file stored, the worker from
 * getWorker started and the dialog made visible.
 */
package main.gui.filechoosers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.gui.MainGui;

public abstract class AbstractFileChooser extends JDialog {

    private JFileChooser chooser;
    private JProgressBar progressBar;
    private JButton cancelJB;
    private JButton openJB;
    private SwingWorker worker;
    protected File file;
    protected MainGuiPresenter parent;
    

    public AbstractFileChooser(final MainGuiPresenter parent) {
        super();
        this.parent = parent;
        this.setTitle(LocaleFactory.getCaption("loading_project"));
        // getChooser, and later getWorker, run from this constructor before subclass fields are
        // initialized, so overrides must not depend on their own instance fields.
        this.chooser = getChooser();
        this.cancelJB = new JButton(LocaleFactory.getCaption("file_chooser_cancel"));

        progressBar = makeProgressBar(0, 99);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelJB);
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(progressBar);
        box.add(buttonPanel);
        add(box);
        pack();
        addActionListeners();
        this.setLocationRelativeTo(parent.getGui());

        // Blocks until the chooser closes. On cancel or error the dialog is never shown and worker
        // stays null.
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            worker = getWorker(progressBar, parent.getGui());
            worker.execute();
            this.setVisible(true);
        }
    }

    private void addActionListeners() {
        cancelJB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // worker is null when no file was chosen or after an earlier cancel. Otherwise
                // cancel(true) may interrupt the running worker before the dialog is disposed.
                if (worker == null) {
                    dispose();
                } else {
                    worker.cancel(true);
                    worker = null;
                    dispose();
                }
            }
        });
    }

    private JProgressBar makeProgressBar(int min, int max) {
        JProgressBar bar = new JProgressBar();
        bar.setMinimum(min);
        bar.setMaximum(max);
        bar.setStringPainted(true);
        bar.setBorderPainted(true);
        return bar;
    }

    abstract SwingWorker getWorker(JProgressBar progressBar, MainGui gui);

    protected abstract JFileChooser getChooser();
}
