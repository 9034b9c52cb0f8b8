/*
 * Builds a fixed-size vertical side panel stacked as a centered title label, a full-width
 * separator, a content box and a Save button. Subclasses fill the content box through the
 * protected add helpers, so added fields always sit between the separator and the Save button.
 * Subclasses also supply setActualInfo to load a RightPanelItem and getFields to report their
 * values. The Save button does something only once an Action is passed to setSaveButtonAction.
 */
package main.gui.rightpanel;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import main.structures.RightPanelItem;

public abstract class AbstractRightPanel extends Box {

    /**
     * Title label built once in the constructor; the add helpers declare local labels with the
     * same name, so they never replace this one.
     */
    private JLabel labelJL;

	/**
     * Indicates if the panel is visible.
     */
    private boolean shown;

    /**
     * Container for Components.
     */
    private Box content;

    /**
     * Reference to the save button.
     */
    protected JButton saveJB;
    
	/**
     * Basic constructor.
     *
     * @param labelToShow label to show on top of Basic right panel
     */
    public AbstractRightPanel(String labelToShow) {
        super(BoxLayout.Y_AXIS);
        // Equal preferred, minimum and maximum sizes pin the panel at 200 by 450 pixels, so a
        // BoxLayout parent can neither stretch nor shrink it.
        setPreferredSize(new Dimension(200,450));
        setMinimumSize(new Dimension(200,450));
        setMaximumSize(new Dimension(200,450));
        // The flag starts false and changes only through setShown; nothing in this class ties it
        // to the component's Swing visibility.
        shown = false;
        labelJL = new JLabel(labelToShow, JLabel.CENTER);
        labelJL.setAlignmentX(Box.CENTER_ALIGNMENT);
        add(labelJL);
        JSeparator separate = new JSeparator(JSeparator.HORIZONTAL);
        // The separator keeps its preferred height but takes its own maximum width, so the
        // vertical BoxLayout stretches it across the panel without making it taller.
        Dimension size = separate.getPreferredSize();
        size.width = separate.getMaximumSize().width;
        separate.setMaximumSize(size);
        add(separate);

        // Fields go into this inner box rather than into the panel itself, which keeps them above
        // the Save button however many a subclass adds later.
        content = new Box(BoxLayout.Y_AXIS);
        content.setAlignmentX(Box.CENTER_ALIGNMENT);
        add(content);

        saveJB = new JButton("Save");
        saveJB.setHorizontalAlignment(SwingConstants.RIGHT);
        add(saveJB);

        // A Swing border is drawn inside the component's bounds, so these 4 pixels on each side
        // come out of the fixed 200 by 450 area.
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 4));
    }

    /**
     * Sets the action for the save button.
     *
     * @param action an {@link Action}
     */
    public void setSaveButtonAction(Action action) {
        // setAction also takes the button's text from the Action's NAME value, so the "Save"
        // caption set in the constructor is replaced.
        saveJB.setAction(action);
    }

    /**
     * Adds a Component with a label above it to this panel.
     *
     * @param c the {@link Component}
     */
    protected void addPair(String label, JTextField c) {
        // Label and field are both center-aligned so the vertical content box lines them up on one
        // axis, with the label directly above its field.
        JLabel labelJL = new JLabel(label);
        labelJL.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(labelJL);
        c.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(c);
    }
    
    protected void addPairJTextArea(String label, JTextArea c)
    {
        // Same label-above-component layout as addPair, here for a text area.
        JLabel labelJL = new JLabel(label);
        labelJL.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(labelJL);
        c.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(c);
    }
    
    protected void addPairJComboBox(String label, JComboBox c)
    {
        // Same layout again, here for a combo box.
        JLabel labelJL = new JLabel(label);
        labelJL.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(labelJL);
        c.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(c);
    }
    
     protected void addPairJCheckBox(String label, JCheckBox check)
    {
        // The label becomes the check box's own text, drawn to the left of the box, so no separate
        // JLabel is added.
        check.setText(label);
        check.setHorizontalTextPosition(SwingConstants.LEFT);
        check.setAlignmentX(Box.CENTER_ALIGNMENT);
        content.add(check);
    }
     
     protected void addPairJList(String label, JList c)
     {
         // Unlike the other helpers, this label keeps its default alignment. The list is placed in
         // a scroll pane with an 80 by 100 preferred size, so long lists scroll inside it.
         content.add(new JLabel(label));
         JScrollPane listScroller = new JScrollPane();
         listScroller.setPreferredSize(new Dimension(80, 100));
         listScroller.setViewportView(c);
         content.add(listScroller);
     }
     
     /**
      * Puts two check boxes side by side in one horizontal row. The first shows its text left of
      * its box and the second right of its box, so both texts sit at the outer edges of the row.
      */
     protected void addPairJCheckBoxes(String label1, JCheckBox check1, String label2, JCheckBox check2) {
        check1.setText(label1);
        check1.setHorizontalTextPosition(SwingConstants.LEFT);
        check1.setAlignmentX(Box.LEFT_ALIGNMENT);
        
        check2.setText(label2);
        check2.setHorizontalTextPosition(SwingConstants.RIGHT);
        check2.setAlignmentX(Box.RIGHT_ALIGNMENT);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(check1);
        panel.add(check2);
        
        content.add(panel);
    }
     
     protected void addPairJLists(String label1, JList c1, String label2, JList c2)
     {
         JLabel labelJL1 = new JLabel(label1);
         JLabel labelJL2 = new JLabel(label2);
     }
    
    /**
     * Just makes a JTextField resized.
     *
     * @return a resized JTextField {@link JTextField}
     */
    protected JTextField getResizedJTextField(JTextField c)
    {
        // Caps the field at 150 by 20 so the content box cannot widen it to the full panel. The
        // same instance is returned, so the call can be nested directly inside addPair.
        c.setMaximumSize(new Dimension(150,20));
        c.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        return c;
    }
    
    
    protected void addTextLine(String label)
    {
        // Adds a plain label with default alignment and no paired component.
        JLabel labelJL = new JLabel(label);
        content.add(labelJL);
    }
    
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
    
    /**
     * Set save button visible or not.
     *
     * @param visible true to make it visible, false otherwise
     */
    protected void setSaveButtonVisible(boolean visible) {
        // Only the button's visibility changes; any Action already set on it stays attached.
        saveJB.setVisible(visible);
    }
    
    
    /**
     * Sets value accordingly to the passed in param.
     *
     * @param treeNode the actual {@link RightPanelItem}
     */
    public abstract void setActualInfo(RightPanelItem treeNode);

    /**
     * Each subclass decides which field values are returned as strings and in what order.
     */
    public abstract List<String> getFields();
    
 
}
