/*
 * Keeps a grid with functions as rows and entities as columns, holding one ActionCell for each
 * pair in a hash map keyed by that pair. Adding a function or entity creates a cell against every
 * existing counterpart, so the map always covers the full cross product. Removing one first
 * detaches each of its cells from the entities they listen to, then drops the cells. Each add or
 * remove ends by calling modelChanged on every registered CrudListener. The inner services class
 * answers influence queries by scanning all pairs to map a cell back to its row and column.
 */
package lanmevia.model.impl;

import lanmevia.gui.mainview.CrudTable;
import lanmevia.listeners.CrudListener;
import lanmevia.listeners.EntityListener;
import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.utils.CrudUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CrudModel implements Crud {

    private List<CrudFunction> functions;

    private List<CrudEntity> entities;

    /**
     * Holds exactly one cell per (function, entity) pair of the two lists; the services code
     * dereferences cells for every pair and depends on this.
     */
    private Map<Key, ActionCell>  matrix;

    private CrudTable table;

    private List<CrudListener> listeners;

    private CrudModelServices services;

    private String description;

    private String linkage;

    private String version;


    /**
     * Text fields start as empty strings rather than null, and with no functions or entities the
     * grid starts with no cells.
     */
    public CrudModel() {
        this.linkage = "";
        description = "";
        version = "";
        entities = new ArrayList<>();
        functions = new ArrayList<>();
        matrix = new HashMap<>();
        listeners = new ArrayList<>();
    }

    @Override
    public List<CrudEntity> getEntities() {
        return entities;
    }


    @Override
    public List<CrudFunction> getFunctions() {
        return functions;
    }

    @Override
    public CrudFunction addFunction() {
        // The generated name comes from CrudUtils looking at this model; the new cells all take
        // this model as their holder.
        CrudFunction f = new FunctionCell(CrudUtils.getNextNameForFunction(this), "", this);
        functions.add(f);

        // One new cell per existing entity, so with 3 entities adding a function creates 3 cells;
        // with none, the row stays empty until entities are added.
        for(CrudEntity e: entities) {
            Key key = new Key(f, e);
            matrix.put(key, new ActionCell(this));
        }
        // Listeners run only after the row is fully filled, so they never see a half-built grid.
        notifyListeners();
        return f;
    }

    @Override
    public CrudEntity addEntity() {
        CrudEntity e = new EntityCell(CrudUtils.getNextNameForEntity(this), "", this);
        entities.add(e);

        for(CrudFunction f: functions) {
            Key key = new Key(f, e);
            matrix.put(key, new ActionCell(this));
        }
        notifyListeners();
        return e;
    }

    @Override
    public void removeFunction(CrudFunction f) {
        // Every cell in the row, as an EntityListener, is unregistered from both listener lists of
        // each entity it influences, so those entities stop calling back into discarded cells; a
        // cell must exist for each pair.
        for(CrudEntity e: entities) {
            Key key = new Key(f, e);
            CrudAction ca = matrix.get(key);
            for(CrudEntity ce: ca.getInfluented()) {
                ce.unregisterListenerForInfluences((EntityListener) ca);
                ce.unregisterListenerForInfluencesIMNS((EntityListener) ca);
            }
            matrix.remove(key);
        }
        // The function leaves the list only after its cells are gone, since the loop above builds
        // keys from it.
        functions.remove(f);
        notifyListeners();
    }

    @Override
    public void removeEntity(CrudEntity e) {
        for(CrudFunction f: functions) {
            Key key = new Key(f, e);
            CrudAction ca = matrix.get(key);
            // Same detaching as for a function, here for the entity's column of cells.
            for(CrudEntity ce: ca.getInfluented()) {
                ce.unregisterListenerForInfluences((EntityListener) ca);
                ce.unregisterListenerForInfluencesIMNS((EntityListener) ca);
            }
            matrix.remove(key);
        }
        entities.remove(e);
        // Listeners still registered on the removed entity, which are cells elsewhere that list it
        // as influenced, get entityRemoved before the model listeners hear of the change.
        e.notifyListeners();
        notifyListeners();

    }

    @Override
    public CrudAction getAction(CrudFunction f, CrudEntity e) {
        // A freshly built Key finds the stored cell through Key's equals and hashCode; returns
        // null for a pair not in the grid.
        return matrix.get(new Key(f, e));
    }

    @Override
    public void addListener(CrudListener listener) {
            listeners.add(listener);
    }

    @Override
    public void removeListener(CrudListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyListeners() {
        for(CrudListener listener: listeners) {
            listener.modelChanged(this);
        }
    }

    @Override
    public Crud.CrudServices getServices() {
        // Each call builds a new services object; it keeps no state and reads the model's lists
        // and grid directly.
        return new CrudModelServices();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getLinkage() {
        return linkage;
    }

    @Override
    public void setLinkage(String linkage) {
        this.linkage = linkage;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public List<CrudAction> getActionsOfFunction(CrudFunction function) {
    	// Returns an empty list for a function not in the model; otherwise cells come in
    	// entity-list order.
    	List<CrudAction> list = new LinkedList<>();
    	if (getFunctions().contains(function)) {
    		
    		for (CrudEntity entity : getEntities()) {
    			Key key = new Key(function, entity);
    			if (matrix.containsKey(key)) {
    				list.add(matrix.get(key));
    			}
    		}
    		
    	}
    	return list;
    }

    @Override
    public List<CrudAction> getActionsOfEntity(CrudEntity entity) {
    	List<CrudAction> list = new LinkedList<>();
    	if (getEntities().contains(entity)) {
    		
    		for (CrudFunction function : getFunctions()) {
    			Key key = new Key(function, entity);
    			if (matrix.containsKey(key)) {
    				list.add(matrix.get(key));
    			}
    		}
    		
    	}
    	return list;
    }

    @Override
    public CrudEntity getEntityOfAction(CrudAction action) {
    	// values().contains rejects foreign actions with one pass using equals; the nested scan
    	// then finds the pair, returning the first match in function-then-entity order.
    	if (!matrix.values().contains(action))
			return null;
    	for (CrudFunction function : getFunctions()) {

    		for (CrudEntity entity : getEntities()) {
    			Key key = new Key(function, entity);
    			if (matrix.containsKey(key)) {
    				CrudAction ca = matrix.get(key);
    				if (ca.equals(action))
						return key.e;
    			}
    		}

    	}
    	return null;
    }

    @Override
    public CrudFunction getFunctionOfAction(CrudAction action) {
    	if (!matrix.values().contains(action))
			return null;
    	for (CrudFunction function : getFunctions()) {

    		for (CrudEntity entity : getEntities()) {
    			Key key = new Key(function, entity);
    			if (matrix.containsKey(key)) {
    				CrudAction ca = matrix.get(key);
    				if (ca.equals(action))
						return key.f;
    			}
    		}

    	}
    	return null;
    }

    /**
     * Map key for a (function, entity) pair; both parts must be non-null, since equals and
     * hashCode call into them.
     */
    private class Key {
        private final CrudFunction f;
        private final CrudEntity e;

        private Key(CrudFunction f, CrudEntity e) {
            this.f = f;
            this.e = e;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key)) return false;

            Key key = (Key) o;

            if (!f.equals(key.f)) return false;
            return e.equals(key.e);

        }

        @Override
        public int hashCode() {
            int result = f.hashCode();
            // Combines the two hashes as 31 * hash(f) + hash(e), e.g. 7 and 5 give 222.
            result = 31 * result + e.hashCode();
            return result;
        }
    }




    private  final class CrudModelServices implements CrudServices {

        @Override
        public List<CrudEntity> getInfluencesForAction(CrudAction ca) {
            List<CrudEntity> toReturn = new LinkedList<>();

            // Locates ca at (f, e), then scans every cell in row f; each cell whose influenced
            // list contains e contributes its own entity. For row cells at A, B, C with ca at A,
            // if B's cell lists A, the result is [B]. Empty if ca is not in the grid.
            Key keyForCa = getKeyForAction(ca);
            if (keyForCa != null) {
                List<CrudAction> list = getActionsOfFunction(keyForCa.f);

                for (CrudAction a : list) {
                    if (a.getInfluented().contains(keyForCa.e)) {
                        // getKeyForAction rescans the whole grid for each matching cell.
                        toReturn.add(getKeyForAction(a).e);
                    }
                }
            }
            return toReturn;
        }

        @Override
        public List<CrudEntity> getInfluencesIMNSForAction(CrudAction ca) {
            // Same walk as above, but tests each cell's IMNS influenced list.
            List<CrudEntity> toReturn = new LinkedList<>();
            Key keyForCa = getKeyForAction(ca);
            if (keyForCa != null) {
                List<CrudAction> list = getActionsOfFunction(keyForCa.f);

                for (CrudAction a : list) {
                    if (a.getInfluentedIMNS().contains(keyForCa.e)) {
                        toReturn.add(getKeyForAction(a).e);
                    }
                }
            }
            return toReturn;
        }


        /**
         * Linear scan over every pair. Relies on the matrix being full, since each cell is dereferenced.
         * Returns null if no cell equals ca.
         */
        public Key getKeyForAction(CrudAction ca) {
            for (CrudFunction f : CrudModel.this.functions) {
                for (CrudEntity e : CrudModel.this.entities) {

                    Key key = new Key(f, e);
                    if (CrudModel.this.matrix.get(key).equals(ca)) {
                        return key;
                    }
                }
            }
            return null;
        }

        /**
         * Unlike the model's own method, this does no membership check and adds whatever get
         * returns, including null for a missing pair.
         */
        public List<CrudAction> getActionsOfFunction(CrudFunction f) {
            List<CrudAction> toReturn = new LinkedList<>();
            for (CrudEntity ce: CrudModel.this.entities) {
                Key key = new Key(f, ce);
                toReturn.add(CrudModel.this.matrix.get(key));
            }

            return toReturn;
        }

        @Override
        public List<CrudEntity> getEntitiesExceptOne(CrudAction actionBelongsToConcreteEntity) {
            // The action must be a cell of this grid; otherwise key is null and reading key.e
            // throws a NullPointerException.
            Key key = getKeyForAction(actionBelongsToConcreteEntity);
            List<CrudEntity> toReturn = new LinkedList<>(CrudModel.this.getEntities());
            // remove(Object) drops the first equal entity, which here is the action's own column.
            toReturn.remove(key.e);
            return toReturn;

        }

    }
}
