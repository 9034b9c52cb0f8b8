package model.structures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.structures.RightPanelItem;

/**
 * Value of a graph vertex or edge: its name, shown as the label, a priority and a description,
 * edited in the cell panel.
 */
public abstract class AbstractGraphCell implements Serializable, RightPanelItem {

    /**
     * Search flags used by the validators.
     */
    public boolean visited = false;
    public boolean existWayToEnd = false;

    private String name;
    private String priority;
    private String description;

    public AbstractGraphCell(String name) {
        this.name = name;
        this.priority = "";
        this.description = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(name);
        fields.add(priority);
        fields.add(description);
        return fields;
    }

    @Override
    public int getPanelId() {
        return RightPanelItem.ID_GRAPH_CELL_PANEL;
    }

    /**
     * Reads name, priority and description in the order getFields writes them.
     */
    @Override
    public void setFields(List<String> fields) {
        name = fields.get(0);
        priority = fields.get(1);
        description = fields.get(2);
    }

    @Override
    public String toString() {
        return name;
    }
}
