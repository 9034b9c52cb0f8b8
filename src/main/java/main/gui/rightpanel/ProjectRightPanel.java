/*
 * Shows four text values of a project or graph in editable fields and returns them. setActualInfo
 * copies the item's list into the fields by position, and getFields builds a new list in that same
 * order, so the item and both methods must agree on it. The constructor adds labelled rows to the
 * parent panel through its addPair helpers.
 */
package main.gui.rightpanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import locale.LocaleFactory;

import main.structures.RightPanelItem;

/**
 * Side panel with a project's (or graph's) name, description, version and linkage.
 */
@SuppressWarnings("serial")
public class ProjectRightPanel extends AbstractRightPanel {

    private JTextField nameJTF;
    private JTextArea descriptionJTA;
    private JTextField versionJTF;
    private JTextField linkageJTF;

    public ProjectRightPanel(String labelToShow) {
        super(labelToShow);
        nameJTF = new JTextField();
        descriptionJTA = new JTextArea();
        descriptionJTA.setLineWrap(true);
        descriptionJTA.setWrapStyleWord(true);
        versionJTF = new JTextField();
        linkageJTF = new JTextField();
        // Rows appear as name, version, linkage, then description, which differs from the list
        // order, so moving a row must not change the indexes.
        addPair(LocaleFactory.getCaption("right_panel_name"), getResizedJTextField(nameJTF));
        addPair(LocaleFactory.getCaption("right_panel_version"), getResizedJTextField(versionJTF));
        addPair(LocaleFactory.getCaption("right_panel_linkage"), getResizedJTextField(linkageJTF));
        addPairJTextArea(LocaleFactory.getCaption("right_panel_description"), descriptionJTA);
    }

    /**
     * Fills the fields from the project's getFields: name, description, version, linkage.
     */
    @Override
    public void setActualInfo(RightPanelItem treeNode) {
        // The list needs at least four values; a shorter one makes get throw
        // IndexOutOfBoundsException.
        List<String> fields = treeNode.getFields();
        nameJTF.setText(fields.get(0));
        descriptionJTA.setText(fields.get(1));
        versionJTF.setText(fields.get(2));
        linkageJTF.setText(fields.get(3));
    }

    /**
     * @return name, description, version and linkage, the order the project's setFields reads
     */
    @Override
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(nameJTF.getText());
        fields.add(descriptionJTA.getText());
        fields.add(versionJTF.getText());
        fields.add(linkageJTF.getText());
        return fields;
    }
}
