/*
 * Editor panel for a crud entity's name and description. Both text components report every
 * document change to this panel, which passes it on through notifyListener. prepareEditor fills
 * the fields from an entity, and update writes their current text back.
 */
package lanmevia.gui.rightpanels.impl;

import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;
import lanmevia.model.CrudEntity;
import lanmevia.model.impl.EntityCell;

import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CrudEntityRightPanel extends ListenableAbstractRightPanel<CrudEntity>
{
	private JTextField nameJTF;
	private JTextArea descriptionJTA;
	private EntityCell entity = null;
	public CrudEntityRightPanel(String name)
	{
		super(name);
		
		nameJTF = new JTextField();
		//add as listener to textField 
		
		nameJTF.getDocument().addDocumentListener(this);
		
		descriptionJTA = new JTextArea();
		
		descriptionJTA.getDocument().addDocumentListener(this);
		
		addPair("name", getResizedJTextField(nameJTF));
		addPairJTextArea("description", descriptionJTA);
	}
	public void setNameText(String s){nameJTF.setText(s);}
	public void setDescriptionText(String s){descriptionJTA.setText(s);}
	public String getNameText(){return nameJTF.getText();}
	public String getDescriptionText(){return descriptionJTA.getText();}
	@Override
	public void update(CrudEntity item)
	{
		item.setName(getNameText());
		item.setDescription(getDescriptionText());
	}
	@Override
	public void prepareEditor(CrudEntity item)
	{
		// The name is loaded before the description. Each setText fires document events that reach
		// notifyListener, so a listener already set is notified during loading.
		setNameText(item.getName());
		setDescriptionText(item.getDescription());
	}
}
