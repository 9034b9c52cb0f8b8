/*
 * Holds an entity's name and description and two lists of listeners, one for influences and one
 * for IMNS influences, that cells register on. Edits through setDescription, setName or setFields
 * notify the owning model's listeners. When the model removes the entity it calls notifyListeners
 * here, which reports entityRemoved to both lists.
 */
package lanmevia.model.impl;

import lanmevia.autoupdating.Updator;
import lanmevia.listeners.EntityListener;
import lanmevia.listeners.RightPanelListeningItem;
import lanmevia.model.AbstractCell;
import lanmevia.model.CrudEntity;
import lanmevia.utils.CrudUtils;

import java.util.LinkedList;
import java.util.List;

public class EntityCell extends AbstractCell implements CrudEntity, RightPanelListeningItem<CrudEntity> {

    private String name;

    private String description;


    /**
     * Cells register here when they count this entity as influenced; CrudModel unregisters them
     * when their row or column is removed.
     */
    private List<EntityListener> influencesListeners;

    private List<EntityListener> influencesIMNSListeners;


    public EntityCell(String name, String description, CrudModel holder) {
        super(holder);
        influencesListeners = new LinkedList<>();
        influencesIMNSListeners = new LinkedList<>();
        this.name = name;
        this.description = description;

    }


    @Override
    public String toString() {
        return getName();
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
        // The new name is taken only if the model has no entity with it yet, or it is empty;
        // otherwise the call is silently ignored and nobody is notified.
        if (!CrudUtils.containsEntityWithName(getCrud(), name) || name.equals("")) {
            this.name = name;
            getCrud().notifyListeners();
        }
    }

    @Override
    public String getName() {
        return name;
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
        return ID_ENTITY_PANEL;
    }

    /**
     * Expects at least two elements, name then description; unlike setName it applies the name
     * with no uniqueness check.
     */
    @Override
    public void setFields(List<String> fields) {
        name = fields.get(0);
        description = fields.get(1);
        getCrud().notifyListeners();
    }

    @Override
    public void registerListenerForInfluences(EntityListener listener) {
        influencesListeners.add(listener);
    }


    @Override
    public void unregisterListenerForInfluences(EntityListener listener) {
        influencesListeners.remove(listener);
    }

    @Override
    public void registerListenerForInfluencesIMNS(EntityListener listener) {
        influencesIMNSListeners.add(listener);
    }


    @Override
    public void unregisterListenerForInfluencesIMNS(EntityListener listener) {
        influencesIMNSListeners.remove(listener);
    }

    /**
     * Sends entityRemoved, not a general change, to both lists; the model calls this while
     * removing the entity.
     */
    @Override
    public void notifyListeners() {
        for (EntityListener listener : influencesListeners) {
            listener.entityRemoved(this);
        }
        for (EntityListener listener : influencesIMNSListeners) {
            listener.entityRemoved(this);
        }

    }


    @Override
    public void update(Updator<CrudEntity> updator) {
       updator.update(this);
    }


}
