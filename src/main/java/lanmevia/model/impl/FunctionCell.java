/*
 * Holds a function's name and description and forwards each edit to the owning model's listeners.
 * It serves a right-hand panel through getFields and setFields, where index 0 is the name and
 * index 1 the description.
 */
package lanmevia.model.impl;

import lanmevia.autoupdating.Updator;
import lanmevia.listeners.RightPanelListeningItem;
import lanmevia.model.AbstractCell;
import lanmevia.model.CrudFunction;
import lanmevia.utils.CrudUtils;

import java.util.LinkedList;
import java.util.List;

public class FunctionCell extends AbstractCell implements CrudFunction, RightPanelListeningItem<CrudFunction> {


    private String name;
    private String description;


    public FunctionCell(String name, String description, CrudModel holder) {
        super(holder);
        this.name = name;
        this.description = description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        getCrud().notifyListeners();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setName(String name) {
        // The new name is taken only if the model has no function with it yet, or it is empty;
        // otherwise nothing changes and no listener runs.
        if (!CrudUtils.containsFunctionWithName(getCrud(), name) || name.equals("")) {
            this.name = name;
            getCrud().notifyListeners();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public List<String> getFields() {
        List<String> fields = new LinkedList<>();
        fields.add(name);
        fields.add(description);
        return fields;
    }

    @Override
    public int getPanelId() {
        return ID_FUNCTIONS_PANEL;
    }

    @Override
    public void setFields(List<String> fields) {
        // Bypasses the uniqueness check in setName; the list needs at least two elements.
        name = fields.get(0);
        description = fields.get(1);
        getCrud().notifyListeners();
    }

    @Override
    public void update(Updator<CrudFunction> updator) {
        updator.update(this);
    }
}
