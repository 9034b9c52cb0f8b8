package lanmevia.gui.rightpanels;

import lanmevia.autoupdating.Editor;
import lanmevia.autoupdating.Updator;
import lanmevia.listeners.RightPanelListeningItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import main.gui.rightpanel.AbstractRightPanel;
import main.structures.RightPanelItem;

/**Vgrajena implementacija ActionListenerja in DocumentListenerja,
 * ki ob spremembi katere od komponent obvestita trenutnega slušalca.
 * 
 *  Slušalec se nastavi z metodo <code>setActualListener(...)</code>.
 *
 * @param <T> tip podatkov za obdelavo s strani slušalca (v glavnem tip treenode-a)
 */

@SuppressWarnings("serial")
public abstract class ListenableAbstractRightPanel<T> extends AbstractRightPanel 
				implements Updator<T>, Editor<T>, ActionListener, DocumentListener
{
	/**Trenutni slušalec, ki se obvesti na "update" želje.*/
	private RightPanelListeningItem<T> actualListener;
	
	public ListenableAbstractRightPanel(String name)
	{
		super(name);
		// Edits are pushed to the listener as they happen, so the inherited save button is hidden.
		saveJB.setVisible(false);
	}
	/**Nastavi trenutnega slušalca <i>actualListener</i>.*/
	public void setActualListener(RightPanelListeningItem<T> listener){this.actualListener=listener;}
	/**Vrne trenutnega slušalca. */
	public final RightPanelListeningItem<T> getActualListener(){return actualListener;}
	/**Sproži posodobitveno metodo slušalcu, če je le-ta različen od nič.*/
	public final void notifyListener()
	{
		// Read through the final getter so that subclasses cannot redirect the notification.
		RightPanelListeningItem<T> listener = getActualListener();
		// No listener is set between items or after clearListener, so component events then do
		// nothing.
		if(listener!=null)
		{
			// The item calls back into this panel's update, which copies the component state into
			// it.
			listener.update(this);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		notifyListener();
	}
	/**Ni delujoča! - uporablja se actualListener+editor*/
	@Override
	public final void setActualInfo(RightPanelItem item){}
	/**Ni delujoča! - uporablja se actualListener+editor*/
	@Override
	public final void setSaveButtonAction(Action action){}
	/**Ni aplikabilno. */
	@Override
	public final List<String> getFields()
	{return null;}
	
	/**
	 * All three document callbacks notify, so every insert, removal or attribute change in a field
	 * is written straight to the item.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		notifyListener();
	}
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		notifyListener();
	}
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		notifyListener();
	}
	public final void clearListener(){this.actualListener=null;}
}
