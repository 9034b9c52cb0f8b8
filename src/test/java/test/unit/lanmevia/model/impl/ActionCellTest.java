package test.unit.lanmevia.model.impl;

import lanmevia.model.CrudEntity;
import lanmevia.model.impl.ActionCell;
import lanmevia.model.impl.CrudModel;
import lanmevia.model.impl.EntityCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ActionCellTest extends TestCase
{
	ActionCell action;
	CrudModel crudModel;
	EntityCell entity;
	ActionCell action2;
	List<CrudEntity> list;
	/**
	 * Only C is true here, and R, U, D and B are false; there is no entry for I.
	 */
	Map<Character,Boolean> flags;
	
	@Override
	@Before
	public void setUp() throws Exception
	{
		crudModel = new CrudModel();
        action = new ActionCell(crudModel);
        entity = new EntityCell("jmeno", "", crudModel);
        action2 = new ActionCell(crudModel);
        
        list = new ArrayList<CrudEntity>();
        list.add(entity);
        
        flags = new HashMap<Character, Boolean>();
        flags.put('C', true);
        flags.put('R', false);
        flags.put('U', false);
        flags.put('D', false);
        flags.put('B', false);
        
        // action2 gets the same map and the same one-entity list for both its plain and IMNS
        // variants, so each getter test can check a known value.
        action2.setFlags(flags);
        action2.setFlagsIMNS(flags);
        action2.setInfluented(list);
        action2.setInfluentedIMNS(list);
	}

	@Override
	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetMark() throws Exception
	{
		// getMark and getCode are inverses: getMark(3) gives 'D' and getCode('D') gives 3, in the
		// order C, R, U, D, B, I.
		assertTrue("spatny znak", action.getMark(0) == 'C');
		assertTrue("spatny znak", action.getMark(1) == 'R');
		assertTrue("spatny znak", action.getMark(2) == 'U');
		assertTrue("spatny znak", action.getMark(3) == 'D');
		assertTrue("spatny znak", action.getMark(4) == 'B');
		assertTrue("spatny znak", action.getMark(5) == 'I');
	}

	@Test
	public void testGetCode() throws Exception
	{
		assertTrue("spatny znak", action.getCode('C') == 0);
		assertTrue("spatny znak", action.getCode('R') == 1);
		assertTrue("spatny znak", action.getCode('U') == 2);
		assertTrue("spatny znak", action.getCode('D') == 3);
		assertTrue("spatny znak", action.getCode('B') == 4);
		assertTrue("spatny znak", action.getCode('I') == 5);
	}

	@Test
	public void testSetFlags() throws Exception
	{
		action.setFlags(flags);
		// The Boolean read from the map is unboxed by ==, so a missing key would throw
		// NullPointerException instead of failing the assertion.
		assertTrue("spatne predani ovlivneni", action.getFlags().get('U') == false);
	}

	@Test
	public void testSetFlagsIMNS() throws Exception
	{
		action.setFlagsIMNS(flags);
		assertTrue("spatne predani ovlivneni", action.getFlagsIMNS().get('D') == false);
	}

	@Test
	public void testGetFlags() throws Exception
	{
		assertTrue("spatne predani ovlivneni", action2.getFlags().get('C') == true);
	}

	@Test
	public void testGetFlagsIMNS() throws Exception
	{
		assertTrue("spatne predani ovlivneniMNS", action2.getFlagsIMNS().get('R')==false);
	}

	@Test
	public void testGetPanelId() throws Exception
	{
		// Despite the method name, this checks that action2 holds exactly one IMNS influenced
		// entity, the one added in setUp.
		assertTrue("spatne predani ovlivneni", action2.getInfluentedIMNS().size() == 1);
	}

	@Test
	public void testGetInfluented() throws Exception
	{
		assertTrue("spatne predani ovlivneni", action2.getInfluented().size() == 1);
	}

	@Test
	public void testGetInfluentedIMNS() throws Exception
	{
		// Despite the method name, this checks the panel id, which is 6 for ActionCell, while
		// EntityCell uses 7 and FunctionCell uses 8.
		assertEquals("spatne id panelu", action.getPanelId(), 6);
	}

	@Test
	public void testSetInfluented() throws Exception
	{
		List<CrudEntity> influences = new ArrayList<CrudEntity>();
		influences.add(entity);
		action.setInfluented(influences);
		// The first influenced entry should be the entity named "jmeno" from setUp.
		assertTrue("ovlivneni neulozena", action.getInfluented().get(0).getName() == "jmeno");
	}

	@Test
	public void testSetInfluentedIMNS() throws Exception
	{
		List<CrudEntity> influences = new ArrayList<CrudEntity>();
		influences.add(entity);
		
		action.setInfluentedIMNS(influences);
		assertTrue("spatne nastavene ovlivneni", action.getInfluentedIMNS().get(0).getName() == "jmeno");
	}

	/** An IMNS list set to null is kept empty, so removing an entity and setting the list again work. */
	@Test
	public void testNullInfluentedIMNSThenEntityRemovedAndSetAgain() throws Exception
	{
		action2.setInfluentedIMNS(null);
		action2.entityRemoved(entity);
		action2.setInfluentedIMNS(new ArrayList<CrudEntity>(Arrays.asList(entity)));
		assertEquals(1, action2.getInfluentedIMNS().size());
	}

}
