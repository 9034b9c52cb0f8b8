/*
 * Reacts to any Crud model change by telling the Swing tree model that the structure below one
 * fixed node changed, so the tree redraws that subtree. The node and tree model are fixed at
 * construction, and the Crud passed to modelChanged is not used.
 */
package lanmevia.listeners.impl;

import lanmevia.listeners.CrudListener;
import lanmevia.model.Crud;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CrudListenerForProjectTreeReload implements CrudListener {

  private DefaultTreeModel model;
  private DefaultMutableTreeNode node;
  
  public CrudListenerForProjectTreeReload(DefaultTreeModel model, DefaultMutableTreeNode node) {
    this.model = model;
    this.node = node;
  }
  
  @Override
  public void modelChanged(Crud crud) {
    model.nodeStructureChanged(node);    
  }

}
