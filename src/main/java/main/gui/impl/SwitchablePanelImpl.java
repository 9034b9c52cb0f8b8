/*
 * Stacks views as cards in a CardLayout: put adds each component under its id, and show brings the
 * card with that id to the front.
 */
package main.gui.impl;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import main.gui.SwitchablePanel;

/**
 * Panel zmieniajacy widoki
 */
@SuppressWarnings("serial")
public class SwitchablePanelImpl extends JPanel implements SwitchablePanel<JComponent> {

	public SwitchablePanelImpl() {
		setLayout(new CardLayout());
	}

	@Override
	public void put(SwitchablePanelItem<JComponent> item) {
		add(item.getItem(), item.getId());
	}

	@Override
	public void show(String id) {
		CardLayout cl = (CardLayout) getLayout();
		// An id with no matching card leaves the current card showing.
		cl.show(this, id);
	}

	@Override
	public JComponent getBaseView() {
		return this;
	}
}
