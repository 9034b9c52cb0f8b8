/*
 * Shows and edits one CrudTreeNode in four rows with localized captions: name, description, link
 * and version. prepareEditor copies the node's values into the fields, and update writes three of
 * them back. The name field is disabled and is never written back.
 */
package lanmevia.gui.rightpanels.impl;

import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import locale.LocaleFactory;

public class CrudRightPanel extends ListenableAbstractRightPanel<CrudTreeNode> {

  private JTextField nameJTF;
  private JTextField versionJTF;
  private JTextField linkageJTF;
  private JTextArea descriptionJTA;
  
  /**
   * Only the version, description and linkage documents report edits to this panel, which
   * registers itself as their document listener. The name field has no listener because it is
   * disabled. Rows are added in the order name, description, link, version.
   */
  public CrudRightPanel(String name) {
    super(name);
    nameJTF = new JTextField();
    nameJTF.setEnabled(false);
    versionJTF = new JTextField();
    versionJTF.getDocument().addDocumentListener(this);
    descriptionJTA = new JTextArea();
    descriptionJTA.getDocument().addDocumentListener(this);
    linkageJTF = new JTextField();
    linkageJTF.getDocument().addDocumentListener(this);
    this.addPair(LocaleFactory.getCaption("crud_right_panel_name"), getResizedJTextField(nameJTF));
    this.addPairJTextArea(LocaleFactory.getCaption("crud_right_panel_description"), descriptionJTA);
    this.addPair(LocaleFactory.getCaption("crud_right_panel_link"), getResizedJTextField(linkageJTF));
    this.addPair(LocaleFactory.getCaption("crud_right_panel_version"),
        getResizedJTextField(versionJTF));
  }  
  
  public void setNameText(String text) {
    nameJTF.setText(text);
  }
  
  public void setVersionText(String text) {
    versionJTF.setText(text);
  }
  
  public void setDescriptionText(String text) {
    descriptionJTA.setText(text);
  }
  
  public void setLinkageText(String text) {
    linkageJTF.setText(text);
  }

  public String getNameText() {
    return nameJTF.getText();
  }
  
  public String getVersionText() {
    return versionJTF.getText();
  }
  
  public String getDescriptionText() {
    return descriptionJTA.getText();
  }
  
  public String getLinkageText() {
    return linkageJTF.getText();
  }

  @Override
  public void prepareEditor(CrudTreeNode item) {
    nameJTF.setText(item.getName());
    descriptionJTA.setText(item.getDescription());
    linkageJTF.setText(item.getLinkage());
    versionJTF.setText(item.getVersion());
  }

  @Override
  public void update(CrudTreeNode item) {
    item.setDescription(descriptionJTA.getText());
    item.setLinkage(linkageJTF.getText());
    item.setVersion(versionJTF.getText());
  }
  
}
