/*
 * Holds a project: its graph tables, CRUD matrices, function and entity nodes, descriptive fields,
 * the file it is saved to, and a saved flag. Every add and remove clears the flag. Each add also
 * registers listeners on the new child, so later changes to that child clear the flag again. Graph
 * tables are found by id, and the project's name, description, version and linkage pass to the
 * side panel as a four-string list.
 */
package main.structures.impl;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.projekttreenodes.EntitiesTreeNode;
import lanmevia.gui.projekttreenodes.FunctionsTreeNode;
import lanmevia.listeners.CrudListener;
import lanmevia.model.Crud;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.listeners.GraphChangeListner;
import main.listeners.TreeNodeChangeListener;
import main.structures.AbstractTreeNode;
import main.structures.RightPanelItem;

/**
 * Klasa koja predstavlja projekat.
 */
public class ProjectTreeNode extends AbstractTreeNode implements Serializable, RightPanelItem {

    // graf tabele projekta
    private java.util.List<GraphTableTreeNode> graphs;
    private List<CrudTreeNode> cruds;
    private List<FunctionsTreeNode> functions;
    private List<EntitiesTreeNode> entities;
    /**
     * Starts false, so a new project counts as unsaved; only setSaved can make it true.
     */
    private boolean saved = false;
    private File file;
    private String version;
    private String description;
    private String linkage;

    public ProjectTreeNode(String name) {
        super(name);
        graphs = new ArrayList<>();
        cruds = new ArrayList<>();
        functions = new ArrayList<>();
        entities = new ArrayList<>();
        version = "";
        description = "";
        linkage = "";
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public File getFile() {
        // With no file set, this returns a relative path built from the current name, for example
        // name "demo" gives demo.prj. This new File is not stored, so renaming the project changes
        // it.
        if (file == null) {
            return new File(name + ".prj");
        }
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void addGraphTable(GraphTableTreeNode gtb) {
        // Two listeners are added: one for edits in the graph model, and one for node changes such
        // as test cases added through the graph table.
        gtb.getModel().addChangeListener(new GraphChangeListner() {
            @Override
            public void onChange() {
                saved = false;
            }
        });
        gtb.addTreeNodeChangeListener(new TreeNodeChangeListener() {
            @Override
            public void onNodeChange() {
                saved = false;
            }
        });
        graphs.add(gtb);
        saved = false;
    }

    public void removeGraphTable(GraphTableTreeNode gtb) {
        // The flag is cleared even when the table was not in the list.
        graphs.remove(gtb);
        saved = false;
    }

    public List<GraphTableTreeNode> getGraphTables() {
        return graphs;
    }

    public List<CrudTreeNode> getCrudMatrixes() {
        return cruds;
    }

    public GraphTableTreeNode findGraphTableById(String id) {
        for (GraphTableTreeNode g : graphs) {
            // Appending an empty string turns whatever getId returns into text, so ids are matched
            // by their string form; the first match wins, and no match gives null.
            if ((g.getId() + "").equals(id)) {
                return g;
            }
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkage() {
        return linkage;
    }

    public void setLinkage(String linkage) {
        this.linkage = linkage;
    }

    @Override
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(name);
        fields.add(description);
        fields.add(version);
        fields.add(linkage);
        return fields;
    }

    @Override
    public int getPanelId() {
        return RightPanelItem.ID_PROJECT_PANEL;
    }

    @Override
    public void setFields(List<String> fields) {
        // Needs at least four entries, in the order getFields produces.
        name = fields.get(0);
        description = fields.get(1);
        version = fields.get(2);
        linkage = fields.get(3);
    }

    @Override
    protected int getType() {
        return PROJECT_TREE_NODE;
    }

    public void addCrud(CrudTreeNode ctn) {
        // The CRUD node gets two listeners, one for tree node changes and one on its Crud model,
        // so edits inside the matrix also clear the flag.
        ctn.addTreeNodeChangeListener(new TreeNodeChangeListener() {
            @Override
            public void onNodeChange() {
                saved = false;
            }
        });
        ctn.getCrudTable().getCrud().addListener(new CrudListener() {
            @Override
            public void modelChanged(Crud crud) {
                saved = false;
            }
        });
        cruds.add(ctn);
        System.out.println("crud added");
        saved = false;
    }
    public void addFunctions(FunctionsTreeNode ftr) {
        // Function and entity nodes get only a tree node listener, unlike CRUD nodes and graph
        // tables.
        ftr.addTreeNodeChangeListener(new TreeNodeChangeListener() {
            @Override
            public void onNodeChange() {
                saved = false;
            }
        });
        functions.add(ftr);
        System.out.println("functions added");
        saved = false;
    }
    public void addEntities(EntitiesTreeNode etr) {
        etr.addTreeNodeChangeListener(new TreeNodeChangeListener() {
            @Override
            public void onNodeChange() {
                saved = false;
            }
        });
        entities.add(etr);
        System.out.println("entities added");
        saved = false;
    }

	public List<FunctionsTreeNode> getFunctions() {
		return functions;
	}

	public List<EntitiesTreeNode> getEntities() {
		return entities;
	}

}
