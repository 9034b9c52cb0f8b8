package main.gui.rightpanel;

/**
 * Side panel with a graph's name, description, version and linkage, the same fields as a
 * project's.
 */
@SuppressWarnings("serial")
public class GraphTableRightPanel extends ProjectRightPanel {

    public GraphTableRightPanel(String labelToShow) {
        super(labelToShow);
    }
}
