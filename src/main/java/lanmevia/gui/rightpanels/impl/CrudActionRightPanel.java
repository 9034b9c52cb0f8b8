/*
 * Editor panel for one crud action, with five flag check boxes, five matching ImNS check boxes and
 * a two-column table of entities. Clicks in the table mark an entity as influenced or as
 * ImNS-influenced. prepareEditor copies an action's flags into the boxes and installs a fresh
 * table model over the action's influence lists. update reads the boxes and the table model back
 * into the action, then calls prepareEditor again. Each box click and each left click on the table
 * reaches notifyListener.
 */
package lanmevia.gui.rightpanels.impl;

import lanmevia.gui.rightpanels.ListenableAbstractRightPanel;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class CrudActionRightPanel extends ListenableAbstractRightPanel<CrudAction>
{
	//Check boxi za obkljukane flage, za vsako crud vrsto ena komponenta
	private JCheckBox c;
	private JCheckBox r;
	private JCheckBox u;
	private JCheckBox d;
	private JCheckBox b;
	//Checkboxi za ImNS obkljukane
	private JCheckBox cIns;
	private JCheckBox rIns;
	private JCheckBox uIns;
	private JCheckBox dIns;
	private JCheckBox bIns;
	
	//Tabela entitet, vpliv + ImNS
	private JTable influencesTable;
	
	public CrudActionRightPanel(String name)
	{
		super(name);
		// Every box reports to this panel's actionPerformed, which forwards to notifyListener.
		ActionListener al = this;
		
		c=new JCheckBox();
		r=new JCheckBox();
		u=new JCheckBox();
		d=new JCheckBox();
		b=new JCheckBox();
		
		cIns=new JCheckBox();
		rIns=new JCheckBox();
		uIns=new JCheckBox();
		dIns=new JCheckBox();
		bIns=new JCheckBox();

		c.addActionListener(al);
		r.addActionListener(al);
		u.addActionListener(al);
		d.addActionListener(al);
		b.addActionListener(al);
		
		cIns.addActionListener(al);
		rIns.addActionListener(al);
		uIns.addActionListener(al);
		dIns.addActionListener(al);
		bIns.addActionListener(al);
		
		// Selecting R while B is checked clears B, and the B action below does the reverse, so a
		// click never leaves both checked. setSelected fires no ActionEvent, so clearing the other
		// box starts no further action.
		r.setAction(new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JCheckBox other = b;
				if(other.isSelected()&&r.isSelected())
				{
					other.setSelected(false);
				}
			}});
		b.setAction(new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JCheckBox other = r;
				if(other.isSelected()&&b.isSelected())
				{
					other.setSelected(false);
				}
			}});
		
		addPairJCheckBoxes("C", c, "ImNS", cIns);
		addPairJCheckBoxes("R", r, "ImNS", rIns);
		addPairJCheckBoxes("U", u, "ImNS", uIns);
		addPairJCheckBoxes("D", d, "ImNS", dIns);
		addPairJCheckBoxes("B", b, "ImNS", bIns);
		
		influencesTable = new InfluencesWithIMNSTable();
		influencesTable.addMouseListener(new MouseListener(){						//checkboxe v ImNS in entitetah je potrebno obdelati ročno, brez action slušalca!!
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only left clicks count: the clicked row and column go to changeState, which
				// toggles the entity in the matching list, and then the listener is told.
				if(SwingUtilities.isLeftMouseButton(e))
				{
					InfluencesWithIMNSTable table = (InfluencesWithIMNSTable)e.getSource();
					TableModel model = table.getModel();
					if(model instanceof CrudActionRightPanel.InfluencesWithIMNSModel)
					{
						Point p = e.getPoint();
						int row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);
						((CrudActionRightPanel.InfluencesWithIMNSModel)model).changeState(row,col); 
						notifyListener();
					}
				}
			}
			@Override
			public void mousePressed(MouseEvent e){}
			@Override
			public void mouseReleased(MouseEvent e){}
			@Override
			public void mouseEntered(MouseEvent e){}
			@Override
			public void mouseExited(MouseEvent e){}
			});
		JScrollPane pane = new JScrollPane();
		pane.getViewport().add(influencesTable);
		add(pane);
	}
	@Override
	public void update(CrudAction item)
	{
		// The selected lists are copied into new lists before they go to the action, so the action
		// shares no list object with the table model that prepareEditor is about to replace.
		TableModel model = influencesTable.getModel();
		
		Map<Character, Boolean> flags = new HashMap<Character, Boolean>();
		Map<Character, Boolean> flagsIMNS = new HashMap<Character, Boolean>();
		List<CrudEntity> influences = new LinkedList<CrudEntity>();
		List<CrudEntity> influencesIMNS = new LinkedList<CrudEntity>();
		
		if(model instanceof InfluencesWithIMNSModel)
		{
			InfluencesWithIMNSModel iModel = (InfluencesWithIMNSModel)model;
			influences.addAll(iModel.iSelected);
			influencesIMNS.addAll(iModel.imnsSelected);
		}
		if(influences==null)influences = new LinkedList<CrudEntity>();
		if(influencesIMNS==null)influencesIMNS = new LinkedList<CrudEntity>();
		
		// Each map gets all five keys C, R, U, D and B, so every flag of the action is overwritten
		// on each update.
		flags.put('C', new Boolean(c.isSelected()));
		flags.put('R', new Boolean(r.isSelected()));
		flags.put('U', new Boolean(u.isSelected()));
		flags.put('D', new Boolean(d.isSelected()));
		flags.put('B', new Boolean(b.isSelected()));
		
		flagsIMNS.put('C', new Boolean(cIns.isSelected()));
		flagsIMNS.put('R', new Boolean(rIns.isSelected()));
		flagsIMNS.put('U', new Boolean(uIns.isSelected()));
		flagsIMNS.put('D', new Boolean(dIns.isSelected()));
		flagsIMNS.put('B', new Boolean(bIns.isSelected()));
		
		item.setFlags(flags);
		item.setFlagsIMNS(flagsIMNS);
		item.setInfluented(influences);
		item.setInfluentedIMNS(influencesIMNS);
		
		// The editor is rebuilt from the action, so the boxes and the table show what it now
		// holds.
		prepareEditor(item);
	}
	@Override
	public void prepareEditor(CrudAction item)
	{
		Map<Character, Boolean> flags = item.getFlags();
		Map<Character, Boolean> flagsIMNS = item.getFlagsIMNS();
		// Keys other than B, C, D, R and U are skipped, and a box whose key is missing keeps its
		// state. setSelected fires no ActionEvent, so filling the boxes does not notify the
		// listener.
		for(Map.Entry<Character, Boolean> e : flags.entrySet())
		{
			Boolean value = e.getValue();
			Character flag = e.getKey();
			switch(flag.charValue())
			{
			case 'B' : b.setSelected(value);continue;
			case 'C' : c.setSelected(value);continue;
			case 'D' : d.setSelected(value);continue;
			case 'R' : r.setSelected(value);continue;
			case 'U' : u.setSelected(value);continue;
			default: continue;
			}
		}
		for(Map.Entry<Character, Boolean> e : flagsIMNS.entrySet())
		{
			Boolean value = e.getValue();
			Character flag = e.getKey();
			switch(flag.charValue())
			{
			case 'B' : bIns.setSelected(value);continue;
			case 'C' : cIns.setSelected(value);continue;
			case 'D' : dIns.setSelected(value);continue;
			case 'R' : rIns.setSelected(value);continue;
			case 'U' : uIns.setSelected(value);continue;
			default: continue;
			}
		}
		// The rows are the entities the crud services return for this action, paired with the
		// action's influence and ImNS lists as selection state.
		influencesTable.setModel(new InfluencesWithIMNSModel(item.getCrud().getServices().getEntitiesExceptOne(item),item.getInfluented(),
				item.getInfluentedIMNS()));
	}
	/**
	 * No vertical lines and no row selection, so a click only toggles a cell through the mouse
	 * listener and highlights no row.
	 */
	private class InfluencesWithIMNSTable extends JTable
	{
		public InfluencesWithIMNSTable()
		{
			super();
			setShowVerticalLines(false);
			setRowSelectionAllowed(false);
		}
		@Override
		public void setModel(TableModel model)
		{
			// With a new model, JTable rebuilds its columns and drops custom renderers, so both
			// renderers are set again after every model change.
			super.setModel(model);
			if(model instanceof InfluencesWithIMNSModel)
			{
				this.getColumnModel().getColumn(0).setCellRenderer(new SelectionRenderer());
				this.getColumnModel().getColumn(1).setCellRenderer(new SelectionRenderer());
			}
		}
		class SelectionRenderer implements TableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component c = null;
				TableModel model = table.getModel();
				if(model instanceof InfluencesWithIMNSModel)
				{
					InfluencesWithIMNSModel iModel = (InfluencesWithIMNSModel)model;
					Color color = new Color(0xf1f0);	//light cyan
					CrudEntity entity = iModel.entities.get(row);
					
					
						
						if (entity != null && column==0) 
						{
							c = new JLabel();
							JLabel label = (JLabel) c;
							label.setText(iModel.entities.get(row).toString());
							label.setOpaque(true);
							if (iModel.iSelected.contains(entity))
								label.setBackground(color);
							else
								label.setBackground(Color.white);
						}
						
						
						else if( entity != null && column==1)
						{
							c = new JCheckBox();
							JCheckBox checkBox = (JCheckBox) c;
							checkBox.setOpaque(true);
							if (iModel.iSelected.contains(entity))
								checkBox.setBackground(color);
							else
								checkBox.setBackground(Color.white);
							if(iModel.imnsSelected.contains(entity))
								checkBox.setSelected(true);
							else
								checkBox.setSelected(false);
						}
					
				}
				return c;
			}
		}
	}
	/**
	 * Table model over the entity list and two selection lists. changeState edits the selection
	 * lists in place, and the renderer reads them directly rather than the cell values.
	 */
	private class InfluencesWithIMNSModel extends AbstractTableModel
	{
		private List<CrudEntity> entities;
		private List<CrudEntity> iSelected;
		private List<CrudEntity> imnsSelected;
		public InfluencesWithIMNSModel(List<CrudEntity> entities, List<CrudEntity> iSelected, List<CrudEntity> imnsSelected)
		{
			this.entities=entities;
			this.iSelected=iSelected;
			this.imnsSelected=imnsSelected;
		}
		@Override
		public int getRowCount(){return entities.size();}
		@Override
		public int getColumnCount(){return 2;}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Column 1 has no value of its own; the renderer takes its state from the ImNS list.
			if (columnIndex == 0)
				return entities.get(rowIndex);

			return null;
		}
		@Override
		public String getColumnName(int column){return column==0 ? "Influences" : "ImNS";}
		@Override
		public Class<?> getColumnClass(int columnIndex){return columnIndex==0 ? String.class : Boolean.class;}
		/**
		 * Column 0 toggles the entity in the influence list, and any other column toggles it in
		 * the ImNS list. An entity is added only when absent, so clicks add no duplicates. For
		 * example, two clicks on row 3, column 1 add and then remove that entity.
		 */
		public void changeState(int row, int col)
		{
			CrudEntity entity = entities.get(row);
			if(entity==null) return;
			if(col==0)
			{
				if(iSelected.contains(entity)) iSelected.remove(entity);
				else iSelected.add(entity);
			}
			else //col != 0
			{
				if(imnsSelected.contains(entity)) imnsSelected.remove(entity);
				else imnsSelected.add(entity);
			}
			this.fireTableRowsUpdated(row,row);
		}
	}
}
