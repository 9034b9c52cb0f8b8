package main.gui.rightpanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import locale.LocaleFactory;

import main.structures.RightPanelItem;

/**
 * Side panel with a test case's name and note.
 */
@SuppressWarnings("serial")
public class TestCaseRightPanel extends AbstractRightPanel {

    private JTextField nameJTF;
    private JTextArea noteJTA;

    public TestCaseRightPanel(String labelToShow) {
        super(labelToShow);
        nameJTF = new JTextField();
        noteJTA = new JTextArea();
        noteJTA.setLineWrap(true);
        noteJTA.setWrapStyleWord(true);
        addPair(LocaleFactory.getCaption("right_panel_name"), getResizedJTextField(nameJTF));
        addPairJTextArea(LocaleFactory.getCaption("right_panel_note"), noteJTA);
    }

    /**
     * Fills the fields from the test case's getFields: name, note.
     */
    @Override
    public void setActualInfo(RightPanelItem treeNode) {
        List<String> fields = treeNode.getFields();
        nameJTF.setText(fields.get(0));
        noteJTA.setText(fields.get(1));
    }

    /**
     * @return name and note, the order the test case's setFields reads
     */
    @Override
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(nameJTF.getText());
        fields.add(noteJTA.getText());
        return fields;
    }
}
