/*
 * The constructor lays out the form and shows the dialog itself, so creating it is enough to open
 * it. OK, or Enter through the default button, validates the depth and passes it, the optimize
 * choice, this dialog and the presenter to a new TestCasesGeneratorWorker. getProgressBar exposes
 * the bar to code outside the class, and Cancel either stops the running worker or closes the
 * dialog.
 */
package subfunctions.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import locale.LocaleFactory;

import main.controllers.MainGuiPresenter;
import main.gui.MainGui;
import main.workers.TestCasesGeneratorWorker;

/**
 * Non-modal dialog asking the test depth level and whether to optimize, then generating the test
 * situations of the current graph while showing the progress.
 */
public class DepthLevelInputDialog extends JDialog {

    private MainGuiPresenter presenter;
    private JTextField depthField;
    private JCheckBox optimizeCheckBox;
    private JButton okButton;
    private JProgressBar progressBar;
    private TestCasesGeneratorWorker worker;

    public DepthLevelInputDialog(MainGui gui, MainGuiPresenter presenter) {
        super(gui, LocaleFactory.getCaption("depth_level_dialog_title"), false);
        this.presenter = presenter;
        // Closing from the title bar disposes the dialog directly and does not pass through
        // cancel, so it leaves a running worker alone.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        depthField = new JTextField(10);
        optimizeCheckBox = new JCheckBox(LocaleFactory.getCaption("depth_level_dialog_optimize"));
        // Range 0 to 100, with the value painted as text on the bar.
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);

        okButton = new JButton(LocaleFactory.getCaption("depth_level_dialog_ok"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startGeneration();
            }
        });
        JButton cancelButton = new JButton(LocaleFactory.getCaption("depth_level_dialog_cancel"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // Zero rows lets the single column grow to fit every added component.
        JPanel input = new JPanel(new GridLayout(0, 1, 5, 5));
        input.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        input.add(new JLabel(LocaleFactory.getCaption("depth_level_dialog_depth")));
        input.add(depthField);
        input.add(optimizeCheckBox);
        input.add(progressBar);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        setLayout(new BorderLayout());
        add(input, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        // pack must run first, because setLocationRelativeTo centres the dialog using its current
        // size.
        pack();
        setLocationRelativeTo(gui);
        setVisible(true);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Starts the worker for a depth of at least 1; anything else is refused with a message. The
     * input is locked while the worker runs, so only one generation starts.
     */
    private void startGeneration() {
        int depth;
        // Text is trimmed before parsing, so " 3 " gives 3; empty or non-numeric text such as
        // "abc" becomes 0 and meets the same refusal as a depth below 1.
        try {
            depth = Integer.parseInt(depthField.getText().trim());
        } catch (NumberFormatException ex) {
            depth = 0;
        }
        if (depth < 1) {
            JOptionPane.showMessageDialog(this,
                    LocaleFactory.getCaption("depth_level_dialog_wrong_depth"),
                    LocaleFactory.getCaption("depth_level_dialog_wrong_depth_title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        depthField.setEnabled(false);
        optimizeCheckBox.setEnabled(false);
        okButton.setEnabled(false);
        // The optimize choice is read once here; the checkbox is already disabled, so it cannot
        // change during the run.
        worker = new TestCasesGeneratorWorker(this, presenter, depth, optimizeCheckBox.isSelected());
        worker.execute();
    }

    /**
     * Cancels the running generation, whose worker then closes the dialog; without one the dialog
     * just closes.
     */
    private void cancel() {
        // A finished worker counts as none, so Cancel after a completed run simply closes the
        // dialog.
        if (worker != null && !worker.isDone()) {
            worker.cancel(true);
        } else {
            dispose();
        }
    }
}
