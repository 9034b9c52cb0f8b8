package main.gui.rightpanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import locale.LocaleFactory;

import main.structures.RightPanelItem;

/**
 * Side panel with the name, priority and description of a graph node or edge.
 */
@SuppressWarnings("serial")
public class CellRightPanel extends AbstractRightPanel {

    /**
     * The priorities offered, exactly the texts the priority view compares; "" is none.
     */
    private static final String[] PRIORITIES = {"", "high", "medium", "low"};

    private JTextField nameJTF;
    private JComboBox<String> priorityJCB;
    private JTextArea descriptionJTA;

    public CellRightPanel(String labelToShow) {
        super(labelToShow);
        nameJTF = new JTextField();
        priorityJCB = new JComboBox<>(PRIORITIES);
        priorityJCB.setMaximumSize(new Dimension(150, 20));
        descriptionJTA = new JTextArea();
        descriptionJTA.setLineWrap(true);
        descriptionJTA.setWrapStyleWord(true);
        addPair(LocaleFactory.getCaption("right_panel_name"), getResizedJTextField(nameJTF));
        addPairJComboBox(LocaleFactory.getCaption("right_panel_priority"), priorityJCB);
        addPairJTextArea(LocaleFactory.getCaption("right_panel_description"), descriptionJTA);
    }

    /**
     * Fills the fields from the cell's getFields: name, priority, description. A priority that is
     * not offered shows as none.
     */
    @Override
    public void setActualInfo(RightPanelItem treeNode) {
        List<String> fields = treeNode.getFields();
        nameJTF.setText(fields.get(0));
        // The combo keeps its old choice for an item it does not hold, so none is chosen first.
        priorityJCB.setSelectedIndex(0);
        priorityJCB.setSelectedItem(fields.get(1));
        descriptionJTA.setText(fields.get(2));
    }

    /**
     * @return name, priority and description, the order the cell's setFields reads
     */
    @Override
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(nameJTF.getText());
        fields.add((String) priorityJCB.getSelectedItem());
        fields.add(descriptionJTA.getText());
        return fields;
    }
}
