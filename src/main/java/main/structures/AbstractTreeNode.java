package main.structures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.listeners.TreeNodeChangeListener;

/**
 * This class encapsulates basic tree node logic for all kinds of tree nodes. It also holds static constants used for different types
 * of tree nodes.
 */
public abstract class AbstractTreeNode implements Serializable, RightPanelItem {

	/**
	 * Name of the tree node.
	 */
	protected String name;

	private int id;

	/**
	 * This is a static counter shared by every node type. Ids are assigned in construction order
	 * starting at 1, and the counter is not restored when objects are deserialised.
	 */
	private static int counter = 0;

	/**
	 * List of listeners registered on this tree node.
	 */
	protected List<TreeNodeChangeListener> changeListeners;

	/**
	 * A constant ID for a {@link ProjectBean}'s instance.
	 */
	public static final int PROJECT_TREE_NODE = 1;
	/**
	 * A constant ID for a {@link GraphTableBean}'s instance.
	 */
	public static final int GRAPH_TREE_NODE = 2;
	/**
	 * A constant ID for a {@link TestCaseBean}'s instance.
	 */
	public static final int TEST_CASE_TREE_NODE = 3;
	
	/**
	 * A constant ID for a {@link CrudBean}'s instance.
	 */
	public static final int CRUD_MATRIX_TREE_NODE = 4;
	
	/**
	 * A constant ID for a {@link EntityBean}'s instance.
	 */
	public static final int ENTITY_TREE_NODE = 5;
	
	/**
	 * A constant ID for a {@link FunctionBean}'s instance.
	 */
	public static final int FUNCTIONS_TREE_NODE = 6;
        
        /**
         * A constant ID for a DC test case node.
         */
        public static final int DC_TEST_CASE_TREE_NODE = 7;

	public AbstractTreeNode(String name) {
		this.name = name;
		// Because setId can overwrite this value, ids are only unique as long as nothing calls
		// setId.
		this.id = ++counter;
		changeListeners = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	/**
	 * Set the name to a specified value and notifies all registered {@link TreeNodeChangeListener}'s.
	 * 
	 * @param name
	 *            new node name.
	 */
	public void setName(String name) {
		this.name = name;
		// Listeners are notified even when the new name equals the old one. A listener that adds
		// another listener during this loop causes a ConcurrentModificationException.
		for (TreeNodeChangeListener listener : changeListeners) {
			listener.onNodeChange();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the toString equivalent of this class for usage in tree component.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return <code>true</code> if the current object is an instance of {@link GraphTableBean}
	 */
	public boolean isGraphTableBean() {
		return getType() == GRAPH_TREE_NODE;
	}

	/**
	 * @return <code>true</code> if the current object is an instance of {@link ProjectBean}
	 */
	public boolean isProjectBean() {
		return getType() == PROJECT_TREE_NODE;
	}

	/**
	 * This is true for TEST_CASE_TREE_NODE only, not for DC_TEST_CASE_TREE_NODE; isDCTestSituation
	 * covers that one.
	 */
	public boolean isTestSituation() {
		return getType() == TEST_CASE_TREE_NODE;
	}
	
        /**
         * @return if this node is CrudBean
         */
        public boolean isCrudBean(){
                return getType() == CRUD_MATRIX_TREE_NODE;
        }
        
        public boolean isFunctionList(){
                return getType() == FUNCTIONS_TREE_NODE;
        }
        
        public boolean isEntityList(){
                return getType() == ENTITY_TREE_NODE;
        }
        
        public boolean isDCTestSituation(){
                return getType()== DC_TEST_CASE_TREE_NODE;
        }
	/**
	 * Returns the type of the elements inheriting from this abstract class. Each type (describing numeric constants) are used to exactly
	 * identify implementation of objects that are manipulated.
	 * 
	 * @return type describing implementation of {@link AbstractTreeNode}
	 */
	protected abstract int getType();

	/**
	 * Registers a {@link TreeNodeChangeListener} object.
	 * 
	 * @param listener
	 *            object to be notified whenever renaming of node occurs.
	 */
	public void addTreeNodeChangeListener(TreeNodeChangeListener listener) {
		this.changeListeners.add(listener);
	}

}
