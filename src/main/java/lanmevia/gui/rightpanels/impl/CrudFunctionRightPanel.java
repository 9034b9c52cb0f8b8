/*
 * Editor panel for a crud function's name and description, wired like the entity panel. Every edit
 * in either field reaches notifyListener. update copies both texts into the function, and
 * prepareEditor loads them from it.
 */
package lanmevia.gui.rightpanels.impl;

import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.FunctionCell;

import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CrudFunctionRightPanel extends ListenableAbstractRightPanel<CrudFunction>
{
	private JTextField nameJTF;
	private JTextArea descriptionJTA;
	private FunctionCell function = null;
	public CrudFunctionRightPanel(String name)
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
	public void update(CrudFunction item)
	{
		item.setName(getNameText());
		item.setDescription(getDescriptionText());
	}
	@Override
	public void prepareEditor(CrudFunction item)
	{
		// The description is loaded before the name here. Both setText calls fire document events,
		// so a listener already set is notified during loading.
		setDescriptionText(item.getDescription());
		setNameText(item.getName());
	}
}
