/*
 * Export -> import of a CRUD matrix through every CrudUtils format, the crud inside a project file,
 * and malformed input to each import.
 */
package test.integration.lanmevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lanmevia.exceptions.CantLoadCrudException;
import lanmevia.gui.projekttreenodes.CrudTreeNode;
import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.CrudModel;
import lanmevia.utils.CrudUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.structures.impl.ProjectTreeNode;
import main.utils.XMLUtility;

import org.junit.Test;

/**
 * Round-trip tests compare the re-imported crud with the original through assertSameCrud, which
 * matches entities by position, since two entities share a name.
 */
public class CrudUtilsFormatsTest {

    /**
     * Names and texts that need quoting or escaping in every format, two entities sharing the
     * empty name, ImNS marks without their flag and influences out of entity order.
     */
    private static Crud sample() {
        CrudModel crud = new CrudModel();
        crud.setDescription("a, \"b\"\n<c> & d");
        crud.setLinkage("l\tk");
        crud.setVersion("1.0");
        String[] names = {"Order, \"x\"", "A B(c)\\", "", "", "#1"};
        for (String name : names) {
            CrudEntity e = crud.addEntity();
            e.setName(name);
            // "\r\n" inside a description must survive CSV, where the same sequence ends a record.
            e.setDescription("desc of " + name + "\r\nline 2");
        }
        // This description has the same shape as a cell's mark text, like the I(E9) case below,
        // and must come back as plain text.
        crud.addFunction().setDescription("I(E1) C*");
        crud.addFunction().setName("Login");
        List<CrudEntity> es = crud.getEntities();
        CrudAction a = crud.getAction(crud.getFunctions().get(0), es.get(0));
        // First action: flags C, R and B; ImNS marks R and U; influences on entities 3, 1 and 2,
        // then ImNS on 4 and 3. Second action: function 1 on entity 4 with U and D, influencing
        // entity 0.
        a.setFlags(flags("CRB"));
        a.setFlagsIMNS(flags("RU"));
        a.setInfluented(new ArrayList<>(Arrays.asList(es.get(3), es.get(1), es.get(2))));
        a.setInfluentedIMNS(new ArrayList<>(Arrays.asList(es.get(4), es.get(3))));
        CrudAction b = crud.getAction(crud.getFunctions().get(1), es.get(4));
        b.setFlags(flags("UD"));
        b.setInfluented(new ArrayList<>(Arrays.asList(es.get(0))));
        return crud;
    }

    /**
     * Every map holds all five letters, so maps compare in full; "CB" gives C and B true, R, U and
     * D false.
     */
    private static Map<Character, Boolean> flags(String set) {
        Map<Character, Boolean> m = new HashMap<>();
        for (char c : "CRUDB".toCharArray()) {
            m.put(c, set.indexOf(c) >= 0);
        }
        return m;
    }

    /**
     * Imported entities are new objects, so influences are compared as indexes into their own
     * crud: the list [es3, es1, es2] becomes [3, 1, 2].
     */
    private static List<Integer> positions(Crud crud, List<CrudEntity> list) {
        List<Integer> p = new ArrayList<>();
        for (CrudEntity e : list) {
            p.add(crud.getEntities().indexOf(e));
        }
        return p;
    }

    private static void assertSameCrud(Crud ex, Crud ac) {
        assertEquals(ex.getDescription(), ac.getDescription());
        assertEquals(ex.getLinkage(), ac.getLinkage());
        assertEquals(ex.getVersion(), ac.getVersion());
        assertEquals(ex.getEntities().size(), ac.getEntities().size());
        assertEquals(ex.getFunctions().size(), ac.getFunctions().size());
        for (int i = 0; i < ex.getEntities().size(); i++) {
            assertEquals(ex.getEntities().get(i).getName(), ac.getEntities().get(i).getName());
            assertEquals(ex.getEntities().get(i).getDescription(), ac.getEntities().get(i).getDescription());
        }
        for (int f = 0; f < ex.getFunctions().size(); f++) {
            CrudFunction fe = ex.getFunctions().get(f);
            CrudFunction fa = ac.getFunctions().get(f);
            assertEquals(fe.getName(), fa.getName());
            assertEquals(fe.getDescription(), fa.getDescription());
            for (int e = 0; e < ex.getEntities().size(); e++) {
                CrudAction ae = ex.getAction(fe, ex.getEntities().get(e));
                CrudAction aa = ac.getAction(fa, ac.getEntities().get(e));
                assertEquals(ae.getFlags(), aa.getFlags());
                assertEquals(ae.getFlagsIMNS(), aa.getFlagsIMNS());
                assertEquals(positions(ex, ae.getInfluented()), positions(ac, aa.getInfluented()));
                assertEquals(positions(ex, ae.getInfluentedIMNS()), positions(ac, aa.getInfluentedIMNS()));
            }
        }
    }

    @Test
    public void xmlComesBackEqual() throws Exception {
        Crud crud = sample();
        // Both argument pairs must import back equal; the first pair's output must not start with
        // an XML declaration.
        String xml = CrudUtils.generateXML(crud, false, true);
        assertFalse(xml.startsWith("<?xml"));
        assertSameCrud(crud, CrudUtils.createCrudFromXML(xml));
        assertSameCrud(crud, CrudUtils.createCrudFromXML(CrudUtils.generateXML(crud, true, false)));
    }

    @Test
    public void technicalCsvComesBackEqual() throws Exception {
        Crud crud = sample();
        assertSameCrud(crud, CrudUtils.createCrudFromTechnicalCSV(CrudUtils.generateTechnicalCSV(crud)));
    }

    @Test
    public void visualCsvComesBackEqual() throws Exception {
        Crud crud = sample();
        assertSameCrud(crud, CrudUtils.createCrudFromVisualCSV(CrudUtils.generateVisualCSV(crud)));
    }

    @Test
    public void crudInsideProjectFileComesBack() throws Exception {
        ProjectTreeNode project = new ProjectTreeNode("p");
        CrudTreeNode node = new CrudTreeNode(project, "Crud matrix", null);
        project.addCrud(node);
        // The crud starts with at least three functions and two entities, since indexes 2 and 1
        // are used; the whole project XML is fed to the crud importer, which must find the crud
        // inside it.
        Crud crud = node.getCrudTable().getCrud();
        crud.setDescription("project \"crud\" <1>");
        crud.getAction(crud.getFunctions().get(2), crud.getEntities().get(1)).setFlags(flags("CB"));
        assertSameCrud(crud, CrudUtils.createCrudFromXML(XMLUtility.getXMLFromProject(project)));
    }

    @Test
    public void htmlShowsEscapedNamesAndMarks() {
        String html = CrudUtils.generateHTML(sample(), false, true);
        assertTrue(html.contains("<html>"));
        assertTrue(html.contains("Order, &quot;x&quot;"));
        assertTrue(html.contains("&lt;c&gt; &amp; d"));
        // The second action's cell lists its flags U and D, then the influence on entity 0 by its
        // escaped name.
        assertTrue(html.contains("<td>U D I(Order, &quot;x&quot;)</td>"));
    }

    @Test
    public void testCaseNamesDiffer() {
        Crud crud = new CrudModel();
        // Two calls on the same crud must return different names.
        assertFalse(CrudUtils.getNextTestCaseName(crud).equals(CrudUtils.getNextTestCaseName(crud)));
    }

    /**
     * Format 0 is XML, 1 technical CSV, anything else visual CSV; only CantLoadCrudException with
     * a non-empty title and message passes, and any other exception fails the test.
     */
    private static void assertRejected(int format, String text) {
        try {
            if (format == 0) {
                CrudUtils.createCrudFromXML(text);
            } else if (format == 1) {
                CrudUtils.createCrudFromTechnicalCSV(text);
            } else {
                CrudUtils.createCrudFromVisualCSV(text);
            }
            fail("accepted: " + text);
        } catch (CantLoadCrudException ex) {
            assertFalse(ex.getTitle().isEmpty());
            assertFalse(ex.getMessage().isEmpty());
        }
    }

    @Test
    public void malformedXmlIsRejected() {
        // Cases: truncated XML, a project without a crud, flag letter X outside CRUDB, and an
        // action naming entity 7 when none is defined.
        assertRejected(0, "<crud><crud_entity id=\"0\"");
        assertRejected(0, "<project name=\"p\"><graphs/></project>");
        assertRejected(0, "<crud><crud_entity id=\"0\"/><crud_function>"
                + "<crud_action entity=\"0\" flags=\"CX\"/></crud_function></crud>");
        assertRejected(0, "<crud><crud_function><crud_action entity=\"7\"/></crud_function></crud>");
    }

    @Test
    public void malformedTechnicalCsvIsRejected() {
        // Cases: empty text, an unclosed quote, an action row with index 2 while only one entity
        // and one function exist, and an action row with x in a later field.
        assertRejected(1, "");
        assertRejected(1, "crud,d,l,v\r\nentity,\"E1,d\r\n");
        assertRejected(1, "crud,d,l,v\r\nentity,E1,\r\nfunction,F1,\r\naction,1,2,C,,,\r\n");
        assertRejected(1, "crud,d,l,v\r\nentity,E1,\r\nfunction,F1,\r\naction,1,1,C,,x,\r\n");
    }

    @Test
    public void malformedVisualCsvIsRejected() {
        // The head is a valid visual header with one entity E1; cases: too short a text, unknown
        // mark Q, an influence on E9, which is not a column, and no closing Description row.
        String head = "Description,\r\nLinkage,\r\nVersion,\r\n\r\nFunction/Entity,E1,Description\r\n";
        assertRejected(2, "a,b\r\n");
        assertRejected(2, head + "F1,Q,\r\nDescription,\r\n");
        assertRejected(2, head + "F1,I(E9),\r\nDescription,\r\n");
        assertRejected(2, head + "F1,C,\r\n");
    }
}
