/*
 * Converts a crud to and from text: XML, technical CSV and visual CSV each have a writer and a
 * reader, while HTML is only written. Each reader builds a fresh CrudModel and creates all
 * entities and functions before it fills any action. The CSV readers hold action data back until
 * every record is read. Flags pass through flagsToString, flagsFromString and setAction in every
 * format. Readers report faults internally with FormatException, carrying the offending text, and
 * turn it into a CantLoadCrudException with localized captions at the public method; the CSV
 * readers add the line number.
 */
package lanmevia.utils;

import lanmevia.exceptions.CantLoadCrudException;
import lanmevia.model.Crud;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;
import lanmevia.model.CrudFunction;
import lanmevia.model.impl.BasicCell;
import lanmevia.model.impl.CrudModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import locale.LocaleFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Default names of functions, entities and test cases, and the XML, CSV and HTML forms of a
 * CRUD matrix.
 * <p>
 * Every format holds the whole matrix: description, linkage and version, the entities and the
 * functions with names and descriptions in order, and per action the C R U D B flags, their ImNS
 * marks, the influenced entities and the ImNS influenced entities (the action's own lists, as its
 * right panel edits them).
 */
public class CrudUtils {

    /** Number of settable flags: codes CREATE to BEST_READ, marks C R U D B. */
    private static final int FLAG_COUNT = CrudAction.BEST_READ + 1;

    /**
     * createCrudFromXML matches these tag names exactly through getTagName, so a file written with
     * other names finds no crud, entities or actions.
     */
    private static final String XML_CRUD = "crud";
    private static final String XML_ENTITY = "crud_entity";
    private static final String XML_FUNCTION = "crud_function";
    private static final String XML_ACTION = "crud_action";
    private static final String XML_INFLUENCE = "crud_influence";
    private static final String XML_INFLUENCE_IMNS = "crud_influence_imns";

    /**
     * First field of each technical CSV record; a non-blank record that starts with anything else
     * fails the import.
     */
    private static final String CSV_CRUD = "crud";
    private static final String CSV_ENTITY = "entity";
    private static final String CSV_FUNCTION = "function";
    private static final String CSV_ACTION = "action";

    /** Number of data-consistency test case names handed out in this session. */
    private static int testCaseCounter = 0;

    /**
     * Returns the lowest free name: with F1 and F3 taken it tries F1, then F2, which is free, so
     * gaps are filled before new numbers are used.
     */
    public static String getNextNameForFunction(Crud crud) {
        int i = 1;
        while (containsFunctionWithName(crud, "F" + i)) {
            i++;
        }
        return "F" + i;
    }

    /**
     * Same search with the prefix E; names are compared exactly, so "e1" does not block "E1".
     */
    public static String getNextNameForEntity(Crud crud) {
        int i = 1;
        while (containsEntityWithName(crud, "E" + i)) {
            i++;
        }
        return "E" + i;
    }

    /**
     * Exact, case-sensitive comparison, which expects getName to return a non-null name for every
     * function.
     */
    public static boolean containsFunctionWithName(Crud crud, String name) {
        for (CrudFunction f : crud.getFunctions()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsEntityWithName(Crud crud, String name) {
        for (CrudEntity e : crud.getEntities()) {
            if (e.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Name of the next data-consistency test case node, numbered from 1 over the whole session.
     */
    public static synchronized String getNextTestCaseName(Crud crud) {
        // The pre-increment runs under the class lock, so the first call in a session gets the
        // caption followed by " 1" and two concurrent callers never get the same number.
        testCaseCounter++;
        return LocaleFactory.getCaption("crud_dc_test_case") + " " + testCaseCounter;
    }

    // ---------------------------------------------------------------- XML

    /**
     * The matrix as a crud element: its entities (each with an id), then its functions, each
     * holding one action per entity; influences refer to entity ids. Tag names all start with
     * "crud" so that the element can sit inside a project file.
     *
     * @param declaration starts with an XML declaration (never wanted inside a project file)
     * @param indent puts every element on its own indented line
     */
    public static String generateXML(Crud crud, boolean declaration, boolean indent) {
        StringBuilder sb = new StringBuilder();
        if (declaration) {
            // The declaration names UTF-8 while the method returns a String, so the caller has to
            // write the text in that encoding.
            line(sb, indent, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        // Every value goes through attr, so quotes and line breaks in a description survive;
        // description, linkage and version must not be null, since attr walks their characters.
        line(sb, indent, 0, "<" + XML_CRUD + attr("description", crud.getDescription())
                + attr("linkage", crud.getLinkage()) + attr("version", crud.getVersion()) + ">");
        List<CrudEntity> entities = crud.getEntities();
        // Ids are the 0-based list positions, unlike the 1-based numbers of the CSV forms; the
        // reader matches ids only as strings, so they need not be numbers there.
        for (int i = 0; i < entities.size(); i++) {
            CrudEntity e = entities.get(i);
            line(sb, indent, 1, "<" + XML_ENTITY + attr("id", String.valueOf(i))
                    + attr("name", e.getName()) + attr("description", e.getDescription()) + "/>");
        }
        for (CrudFunction f : crud.getFunctions()) {
            line(sb, indent, 1, "<" + XML_FUNCTION + attr("name", f.getName())
                    + attr("description", f.getDescription()) + ">");
            // One action per entity in list order, referring to the entity by the same position id
            // as above.
            for (int i = 0; i < entities.size(); i++) {
                CrudAction a = crud.getAction(f, entities.get(i));
                String start = "<" + XML_ACTION + attr("entity", String.valueOf(i))
                        + attr("flags", flagsToString(a.getFlags()))
                        + attr("imns", flagsToString(a.getFlagsIMNS()));
                // An action without influences becomes a self-closing element; the reader then
                // finds no influence children and sets both lists empty.
                if (a.getInfluented().isEmpty() && a.getInfluentedIMNS().isEmpty()) {
                    line(sb, indent, 2, start + "/>");
                    continue;
                }
                line(sb, indent, 2, start + ">");
                // Influences are written as the entity's position in crud.getEntities(), the same
                // id the entity element got.
                for (CrudEntity e : a.getInfluented()) {
                    line(sb, indent, 3, "<" + XML_INFLUENCE
                            + attr("entity", String.valueOf(entities.indexOf(e))) + "/>");
                }
                for (CrudEntity e : a.getInfluentedIMNS()) {
                    line(sb, indent, 3, "<" + XML_INFLUENCE_IMNS
                            + attr("entity", String.valueOf(entities.indexOf(e))) + "/>");
                }
                line(sb, indent, 2, "</" + XML_ACTION + ">");
            }
            line(sb, indent, 1, "</" + XML_FUNCTION + ">");
        }
        line(sb, indent, 0, "</" + XML_CRUD + ">");
        return sb.toString();
    }

    /**
     * Reads the first crud element of the document, which may be an exported crud file or a
     * whole project file.
     */
    public static Crud createCrudFromXML(String xml) throws CantLoadCrudException {
        Document doc;
        try {
            // A new factory per call, with external general and parameter entities switched off,
            // so a DOCTYPE that points at outside files is not fetched.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Reading from a StringReader means the characters are already decoded; an encoding
            // named in the declaration does not change them.
            doc = builder.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Configuration, parse and I/O failures all give the same not-valid message, with the
            // parser's own message as detail.
            throw loadException("exception_crud_xml_not_valid", ex.getMessage());
        }
        // getElementsByTagName searches the whole tree in document order, so a crud element nested
        // in a project file is found; only the first one is read.
        NodeList cruds = doc.getElementsByTagName(XML_CRUD);
        if (cruds.getLength() == 0) {
            throw loadException("exception_crud_xml_no_crud", "");
        }
        try {
            return crudFromElement((Element) cruds.item(0));
        } catch (FormatException ex) {
            throw loadException("exception_crud_xml_not_valid", ex.getMessage());
        }
    }

    /**
     * getAttribute returns "" for an absent attribute, so a missing description, linkage, version
     * or name reads as empty rather than failing.
     */
    private static Crud crudFromElement(Element root) throws FormatException {
        CrudModel crud = new CrudModel();
        crud.setDescription(root.getAttribute("description"));
        crud.setLinkage(root.getAttribute("linkage"));
        crud.setVersion(root.getAttribute("version"));
        Map<String, CrudEntity> byId = new HashMap<>();
        for (Element el : children(root, XML_ENTITY)) {
            String id = el.getAttribute("id");
            // A repeated id is rejected because the map would point at only one of the entities;
            // an absent id reads as "", so two entities without ids fail as well.
            if (byId.containsKey(id)) {
                throw new FormatException(XML_ENTITY + " id=\"" + id + "\"");
            }
            CrudEntity e = crud.addEntity();
            e.setName(el.getAttribute("name"));
            e.setDescription(el.getAttribute("description"));
            byId.put(id, e);
        }
        // Every entity exists before the first function is read, so an action or influence may
        // refer to any entity id in the file.
        for (Element el : children(root, XML_FUNCTION)) {
            CrudFunction f = crud.addFunction();
            f.setName(el.getAttribute("name"));
            f.setDescription(el.getAttribute("description"));
            // Only actions present in the file are set: an entity with no action element under
            // this function keeps its action as the new model made it, and two elements for one
            // entity overwrite each other, the later one winning.
            for (Element ael : children(el, XML_ACTION)) {
                CrudAction a = crud.getAction(f, xmlEntity(byId, ael));
                List<CrudEntity> influented = new LinkedList<>();
                for (Element iel : children(ael, XML_INFLUENCE)) {
                    influented.add(xmlEntity(byId, iel));
                }
                List<CrudEntity> influentedIMNS = new LinkedList<>();
                for (Element iel : children(ael, XML_INFLUENCE_IMNS)) {
                    influentedIMNS.add(xmlEntity(byId, iel));
                }
                // An absent flags or imns attribute is "" and leaves every flag of that kind
                // cleared.
                setAction(a, ael.getAttribute("flags"), ael.getAttribute("imns"), influented,
                        influentedIMNS);
            }
        }
        return crud;
    }

    /**
     * The entity attribute is used as a raw key, so " 1" or "01" does not match id "1"; an unknown
     * id fails with the tag and the value.
     */
    private static CrudEntity xmlEntity(Map<String, CrudEntity> byId, Element el)
            throws FormatException {
        CrudEntity e = byId.get(el.getAttribute("entity"));
        if (e == null) {
            throw new FormatException(el.getTagName() + " entity=\"" + el.getAttribute("entity")
                    + "\"");
        }
        return e;
    }

    /**
     * Child elements of the given tag, in document order.
     */
    private static List<Element> children(Element parent, String tag) {
        // Only direct children are taken, unlike getElementsByTagName, so same-named elements
        // deeper down are ignored; text and comment nodes in between are skipped.
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * Escapes the four characters that could end or corrupt a quoted value, plus line breaks and
     * tabs; all other characters, non-ASCII included, are copied as they are. For the name "name"
     * and the value a"b the result is ' name="a&quot;b"' with its leading space.
     */
    private static String attr(String name, String value) {
        StringBuilder sb = new StringBuilder(" ").append(name).append("=\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Line breaks and tabs in attributes would be turned into spaces by the parser.
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.append("\"").toString();
    }

    /**
     * Appends one line of markup, indented by depth and ended by a line break when indent is set.
     */
    private static void line(StringBuilder sb, boolean indent, int depth, String text) {
        // depth only matters when indent is set: depth 2 gives eight spaces, and each line ends in
        // a bare "\n". Without indent the whole document is one line.
        if (indent) {
            for (int i = 0; i < depth; i++) {
                sb.append("    ");
            }
        }
        sb.append(text);
        if (indent) {
            sb.append("\n");
        }
    }

    // ---------------------------------------------------------------- technical CSV

    /**
     * One record per line, the first field naming its kind:
     * <pre>
     * crud,description,linkage,version
     * entity,name,description                (entities numbered from 1 in this order)
     * function,name,description              (functions numbered from 1 in this order)
     * action,function no.,entity no.,flags,ImNS flags,influences,ImNS influences
     * </pre>
     * Flags are marks such as "CR"; influences are entity numbers separated by spaces.
     */
    public static String generateTechnicalCSV(Crud crud) {
        StringBuilder sb = new StringBuilder();
        // csvRecord quotes a field only when it must and ends each record with CR LF.
        csvRecord(sb, CSV_CRUD, crud.getDescription(), crud.getLinkage(), crud.getVersion());
        List<CrudEntity> entities = crud.getEntities();
        List<CrudFunction> functions = crud.getFunctions();
        for (CrudEntity e : entities) {
            csvRecord(sb, CSV_ENTITY, e.getName(), e.getDescription());
        }
        for (CrudFunction f : functions) {
            csvRecord(sb, CSV_FUNCTION, f.getName(), f.getDescription());
        }
        // Every function-entity pair gets one record, functions outer and entities inner: with 2
        // functions and 3 entities there are 6, from "action,1,1,..." to "action,2,3,...".
        for (int fi = 0; fi < functions.size(); fi++) {
            for (int ei = 0; ei < entities.size(); ei++) {
                CrudAction a = crud.getAction(functions.get(fi), entities.get(ei));
                csvRecord(sb, CSV_ACTION, String.valueOf(fi + 1), String.valueOf(ei + 1),
                        flagsToString(a.getFlags()), flagsToString(a.getFlagsIMNS()),
                        entityNumbers(entities, a.getInfluented()),
                        entityNumbers(entities, a.getInfluentedIMNS()));
            }
        }
        return sb.toString();
    }

    public static Crud createCrudFromTechnicalCSV(String csv) throws CantLoadCrudException {
        CrudModel crud = new CrudModel();
        // line holds the line of the record being handled, so that a FormatException can name it;
        // 0 means no line is added.
        int line = 0;
        try {
            // A fault inside parseCSV already carries its line text, and line is still 0 then, so
            // csvException adds no second prefix.
            List<CsvRecord> records = parseCSV(csv);
            List<CsvRecord> actions = new ArrayList<>();
            int crudRecords = 0;
            for (CsvRecord r : records) {
                line = r.line;
                List<String> f = r.fields;
                // A blank line comes from parseCSV as a record of one empty field, and such
                // records are skipped wherever they are.
                if (isBlank(f)) {
                    continue;
                }
                String kind = f.get(0);
                // Entity and function numbers follow the order of their own records, whatever lies
                // between them.
                if (kind.equals(CSV_CRUD)) {
                    // expectSize allows extra empty fields, as a spreadsheet pads rows, but
                    // rejects fewer fields or a non-empty surplus.
                    expectSize(f, 4);
                    crud.setDescription(f.get(1));
                    crud.setLinkage(f.get(2));
                    crud.setVersion(f.get(3));
                    crudRecords++;
                } else if (kind.equals(CSV_ENTITY)) {
                    expectSize(f, 3);
                    CrudEntity e = crud.addEntity();
                    e.setName(f.get(1));
                    e.setDescription(f.get(2));
                } else if (kind.equals(CSV_FUNCTION)) {
                    expectSize(f, 3);
                    CrudFunction fn = crud.addFunction();
                    fn.setName(f.get(1));
                    fn.setDescription(f.get(2));
                } else if (kind.equals(CSV_ACTION)) {
                    expectSize(f, 7);
                    // Action records are only collected here and applied after the loop, since one
                    // may come before the entity or function records it numbers.
                    actions.add(r);
                } else {
                    throw new FormatException(kind);
                }
            }
            // Exactly one crud record must be present; with none or two the fault is reported
            // without a line, since no single line is to blame.
            if (crudRecords != 1) {
                line = 0;
                throw new FormatException(CSV_CRUD);
            }
            List<CrudEntity> entities = crud.getEntities();
            for (CsvRecord r : actions) {
                line = r.line;
                List<String> f = r.fields;
                // number checks the range before the lookup, so "0" or "4" with three functions
                // fails with that text rather than with an index exception. A pair given twice is
                // set twice, the later record winning.
                CrudFunction fn = crud.getFunctions().get(number(f.get(1), crud.getFunctions().size()) - 1);
                CrudEntity e = entities.get(number(f.get(2), entities.size()) - 1);
                setAction(crud.getAction(fn, e), f.get(3), f.get(4),
                        entitiesFromNumbers(entities, f.get(5)), entitiesFromNumbers(entities, f.get(6)));
            }
        } catch (FormatException ex) {
            // The line kept above is the record in progress, so the message points at the record
            // that broke.
            throw csvException(line, ex.getMessage());
        }
        return crud;
    }

    /**
     * Writes 1-based positions separated by single spaces: influences on the first and third
     * entity give "1 3", and an empty list gives "".
     */
    private static String entityNumbers(List<CrudEntity> entities, List<CrudEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (CrudEntity e : list) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(entities.indexOf(e) + 1);
        }
        return sb.toString();
    }

    /**
     * Trimming and splitting on runs of spaces make "1  3" and " 1 3 " both read as [1, 3]. An
     * empty string splits into one empty piece, which is skipped, giving an empty list. A number
     * repeated is added twice.
     */
    private static List<CrudEntity> entitiesFromNumbers(List<CrudEntity> entities, String numbers)
            throws FormatException {
        List<CrudEntity> list = new LinkedList<>();
        for (String s : numbers.trim().split(" +")) {
            if (!s.isEmpty()) {
                list.add(entities.get(number(s, entities.size()) - 1));
            }
        }
        return list;
    }

    /**
     * A number from 1 to max.
     */
    private static int number(String s, int max) throws FormatException {
        // Spaces around the number are allowed. Text that is out of range or not an integer,
        // including values too large for int, ends in the same FormatException carrying the text
        // as written.
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 1 && n <= max) {
                return n;
            }
        } catch (NumberFormatException ex) {
            // reported below
        }
        throw new FormatException(s);
    }

    // ---------------------------------------------------------------- visual CSV

    /**
     * The matrix as on screen, preceded by the crud's description, linkage and version and a
     * blank line:
     * <pre>
     * Description,...
     * Linkage,...
     * Version,...
     *
     * Function/Entity,E1,E2,Description
     * F1,cell,cell,description of F1
     * Description,description of E1,description of E2
     * </pre>
     * A cell lists its marks separated by spaces: an upper case C R U D B for a set flag, followed
     * by "*" when its ImNS mark is set too ("c*" is an ImNS mark without the flag), then I(...)
     * with the influenced entities and I*(...) with the ImNS influenced ones. An entity is named
     * with "\" before "\", " ", "(", ")" and a leading "#"; an empty or shared name is written as
     * "#" and the entity's column number.
     */
    public static String generateVisualCSV(Crud crud) {
        StringBuilder sb = new StringBuilder();
        // The description caption labels the first record, heads the last column and opens the
        // last row; the reader checks it only in the last row, against the caption of its own
        // locale.
        String description = LocaleFactory.getCaption("crud_right_panel_description");
        csvRecord(sb, description, crud.getDescription());
        csvRecord(sb, LocaleFactory.getCaption("crud_right_panel_link"), crud.getLinkage());
        csvRecord(sb, LocaleFactory.getCaption("crud_right_panel_version"), crud.getVersion());
        // A record of one empty field gives the blank fourth record that the reader requires.
        csvRecord(sb, "");
        List<CrudEntity> entities = crud.getEntities();
        List<String> row = new ArrayList<>();
        // The corner field is whatever BasicCell prints for this crud; the reader does not check
        // it.
        row.add(new BasicCell(crud).toString());
        for (CrudEntity e : entities) {
            row.add(e.getName());
        }
        // The header has entities + 2 fields, and the reader derives the entity count from that
        // width.
        row.add(description);
        csvRecord(sb, row.toArray(new String[0]));
        for (CrudFunction f : crud.getFunctions()) {
            row.clear();
            row.add(f.getName());
            for (CrudEntity e : entities) {
                row.add(visualCell(crud, crud.getAction(f, e)));
            }
            row.add(f.getDescription());
            csvRecord(sb, row.toArray(new String[0]));
        }
        // The entity description row has one field fewer than the header, as nothing stands under
        // the description column.
        row.clear();
        row.add(description);
        for (CrudEntity e : entities) {
            row.add(e.getDescription());
        }
        csvRecord(sb, row.toArray(new String[0]));
        return sb.toString();
    }

    public static Crud createCrudFromVisualCSV(String csv) throws CantLoadCrudException {
        CrudModel crud = new CrudModel();
        int line = 0;
        try {
            List<CsvRecord> records = parseCSV(csv);
            // Trailing blank records are dropped, so empty lines after the table are not taken for
            // the entity description row.
            while (!records.isEmpty() && isBlank(records.get(records.size() - 1).fields)) {
                records.remove(records.size() - 1);
            }
            // Six is the least possible: three metadata records, the blank one, the header and the
            // entity description row, which means a matrix with no functions.
            if (records.size() < 6) {
                throw new FormatException("");
            }
            String[] meta = new String[3];
            for (int i = 0; i < 3; i++) {
                line = records.get(i).line;
                // Each metadata record needs a label and a value, with only empty padding after
                // them; the label itself is not checked.
                meta[i] = trimmed(records.get(i).fields, 2).get(1);
            }
            crud.setDescription(meta[0]);
            crud.setLinkage(meta[1]);
            crud.setVersion(meta[2]);
            line = records.get(3).line;
            // A non-blank fourth record is reported by its first field.
            if (!isBlank(records.get(3).fields)) {
                throw new FormatException(records.get(3).fields.get(0));
            }
            line = records.get(4).line;
            List<String> header = records.get(4).fields;
            // A header of only the corner field has no description column; with exactly two fields
            // there are no entities.
            if (header.size() < 2) {
                throw new FormatException(header.get(0));
            }
            // The fields are corner, entities, description, so a header of 5 fields gives 3
            // entities.
            int entityCount = header.size() - 2;
            for (int i = 0; i < entityCount; i++) {
                // Names come only from the header and may be empty or repeated; such entities can
                // then be named in cells only by # numbers.
                crud.addEntity().setName(header.get(i + 1));
            }
            List<CrudEntity> entities = crud.getEntities();
            List<List<String>> rows = new ArrayList<>();
            // Every record between the header and the last one is a function row and must fit the
            // header width; a blank line here has fewer fields and fails.
            for (int r = 5; r < records.size() - 1; r++) {
                line = records.get(r).line;
                List<String> f = trimmed(records.get(r).fields, header.size());
                CrudFunction fn = crud.addFunction();
                fn.setName(f.get(0));
                // The description sits in the last column, matching the header.
                fn.setDescription(f.get(header.size() - 1));
                rows.add(f);
            }
            // Cells are read once every function exists; a cell only names entities.
            for (int r = 0; r < rows.size(); r++) {
                // r + 5 maps the function back to its record, so a bad cell is reported on its own
                // line.
                line = records.get(r + 5).line;
                for (int i = 0; i < entityCount; i++) {
                    readVisualCell(rows.get(r).get(i + 1),
                            crud.getAction(crud.getFunctions().get(r), entities.get(i)), entities);
                }
            }
            // The last record is taken as the entity description row and recognised only by its
            // first field.
            CsvRecord last = records.get(records.size() - 1);
            line = last.line;
            // Exactly entityCount + 1 used fields: the label and one description per entity.
            List<String> f = trimmed(last.fields, entityCount + 1);
            if (!f.get(0).equals(LocaleFactory.getCaption("crud_right_panel_description"))) {
                throw new FormatException(f.get(0));
            }
            for (int i = 0; i < entityCount; i++) {
                entities.get(i).setDescription(f.get(i + 1));
            }
        } catch (FormatException ex) {
            throw csvException(line, ex.getMessage());
        }
        return crud;
    }

    private static String visualCell(Crud crud, CrudAction a) {
        StringBuilder sb = new StringBuilder();
        Map<Character, Boolean> flags = a.getFlags();
        Map<Character, Boolean> flagsIMNS = a.getFlagsIMNS();
        // Marks are visited in code order CREATE to BEST_READ, so the output does not depend on
        // map order. With C and R set, R also marked ImNS, and U marked only ImNS, the cell is "C
        // R* u*".
        for (int i = 0; i < FLAG_COUNT; i++) {
            Character mark = CrudAction.marks[i];
            // Both maps must hold every one of the first FLAG_COUNT marks, since each Boolean is
            // unboxed.
            if (flags.get(mark)) {
                sb.append(' ').append(mark).append(flagsIMNS.get(mark) ? "*" : "");
            } else if (flagsIMNS.get(mark)) {
                sb.append(' ').append(Character.toLowerCase(mark)).append('*');
            }
        }
        appendVisualInfluences(sb, crud.getEntities(), a.getInfluented(), "(");
        appendVisualInfluences(sb, crud.getEntities(), a.getInfluentedIMNS(), "*(");
        // Every part starts with a space, so the first character is cut; an action with nothing
        // set gives an empty cell.
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static void appendVisualInfluences(StringBuilder sb, List<CrudEntity> entities,
            List<CrudEntity> list, String open) {
        if (list.isEmpty()) {
            return;
        }
        // The INFLUENCE mark followed by "(" or "*(" opens the group, and a single space separates
        // the references.
        sb.append(' ').append(CrudAction.marks[CrudAction.INFLUENCE]).append(open);
        String separator = "";
        for (CrudEntity e : list) {
            sb.append(separator);
            separator = " ";
            // Counts every entity with this name, itself included, so a count above 1 means the
            // name cannot identify it.
            int sameName = 0;
            for (CrudEntity other : entities) {
                if (other.getName().equals(e.getName())) {
                    sameName++;
                }
            }
            // An empty or shared name falls back to the 1-based column number: two entities both
            // named Order in the first and third entity columns are written #1 and #3.
            if (e.getName().isEmpty() || sameName > 1) {
                sb.append('#').append(entities.indexOf(e) + 1);
                continue;
            }
            for (int i = 0; i < e.getName().length(); i++) {
                char c = e.getName().charAt(i);
                // Escaping spaces and parentheses keeps a name within one reference, and a leading
                // # is escaped so that it is not read as a number: "#A b" becomes "\#A\ b".
                if (c == '\\' || c == ' ' || c == '(' || c == ')' || (c == '#' && i == 0)) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        sb.append(')');
    }

    /**
     * Reads a cell written by visualCell into the action.
     */
    private static void readVisualCell(String cell, CrudAction a, List<CrudEntity> entities)
            throws FormatException {
        StringBuilder flags = new StringBuilder();
        StringBuilder flagsIMNS = new StringBuilder();
        List<CrudEntity> influented = new LinkedList<>();
        List<CrudEntity> influentedIMNS = new LinkedList<>();
        // The group openers are built from the same INFLUENCE mark the writer uses; the "(" test
        // cannot match a "*(" group, so their order does not matter.
        String influence = String.valueOf(CrudAction.marks[CrudAction.INFLUENCE]);
        int i = 0;
        while (i < cell.length()) {
            if (cell.charAt(i) == ' ') {
                i++;
            } else if (cell.startsWith(influence + "(", i)) {
                // i + 2 skips the mark and "("; below, i + 3 skips the mark and "*(".
                i = readVisualInfluences(cell, i + 2, entities, influented);
            } else if (cell.startsWith(influence + "*(", i)) {
                i = readVisualInfluences(cell, i + 3, entities, influentedIMNS);
            } else {
                // Any other token runs to the next space: "C" sets a flag, "C*" sets the flag and
                // its ImNS mark, and "c*" sets only the ImNS mark.
                int end = cell.indexOf(' ', i);
                String token = cell.substring(i, end < 0 ? cell.length() : end);
                String mark = token.substring(0, 1);
                // Upper case is tested by comparing with toUpperCase, so a character without case,
                // such as a digit, counts as upper and is passed on to flagsFromString.
                boolean upper = mark.equals(mark.toUpperCase());
                // The letter itself is checked when the flags are set.
                if (token.length() > 2 || (token.length() == 2 && token.charAt(1) != '*')
                        || (!upper && token.length() == 1)) {
                    // Reached for a token longer than two, a second character other than "*", or a
                    // lone lower-case letter, as lower case only ever carries the ImNS mark.
                    throw new FormatException(cell);
                }
                if (upper) {
                    flags.append(mark);
                }
                // A two-character token is a mark plus "*", so it sets the ImNS mark in upper case
                // whatever the letter's case.
                if (token.length() == 2) {
                    flagsIMNS.append(mark.toUpperCase());
                }
                i += token.length();
            }
        }
        // A repeated mark, as in "C C", only sets it true again, while a repeated influence group
        // adds its entities a second time.
        setAction(a, flags.toString(), flagsIMNS.toString(), influented, influentedIMNS);
    }

    /**
     * Reads entity references from position i up to the closing ")" into list, and returns the
     * position after it.
     */
    private static int readVisualInfluences(String cell, int i, List<CrudEntity> entities,
            List<CrudEntity> list) throws FormatException {
        StringBuilder name = new StringBuilder();
        boolean byNumber = false;
        // Reads one character at a time: a space or ")" ends the current reference, "\" takes the
        // next character literally, and "#" at the start of a reference switches to a column
        // number. "E1 #3)" adds the entity named E1 and then the third entity.
        while (true) {
            // Running out of text before ")" fails with the whole cell as detail.
            if (i >= cell.length()) {
                throw new FormatException(cell);
            }
            char c = cell.charAt(i);
            if (c == ' ' || c == ')') {
                if (byNumber) {
                    list.add(entities.get(number(name.toString(), entities.size()) - 1));
                } else if (name.length() > 0) {
                    // The lookup takes the first entity with exactly this name; the writer uses
                    // names only when they are unique and not empty.
                    list.add(entityByName(entities, name.toString()));
                }
                name.setLength(0);
                byNumber = false;
                i++;
                if (c == ')') {
                    return i;
                }
            } else if (c == '\\') {
                // A backslash at the very end has nothing to escape and fails.
                if (i + 1 >= cell.length()) {
                    throw new FormatException(cell);
                }
                name.append(cell.charAt(i + 1));
                i += 2;
            } else if (c == '#' && name.length() == 0 && !byNumber) {
                byNumber = true;
                i++;
            } else {
                name.append(c);
                i++;
            }
        }
    }

    /**
     * Fails with the unmatched name, for example when a cell names an entity that is not in the
     * header.
     */
    private static CrudEntity entityByName(List<CrudEntity> entities, String name)
            throws FormatException {
        for (CrudEntity e : entities) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        throw new FormatException(name);
    }

    // ---------------------------------------------------------------- CSV in general

    /** One CSV record and the line it starts on. */
    private static final class CsvRecord {
        /**
         * 1-based line on which the record starts; a quoted field with line breaks makes the next
         * record start further down.
         */
        private final int line;
        private final List<String> fields = new ArrayList<>();

        private CsvRecord(int line) {
            this.line = line;
        }
    }

    /**
     * Appends one record; a field with a comma, quote or line break is quoted.
     */
    private static void csvRecord(StringBuilder sb, String... fields) {
        // A field that needs quoting is wrapped in quotes with inner quotes doubled, so a"b,c is
        // written as "a""b,c"; other fields are copied bare, spaces included.
        for (int i = 0; i < fields.length; i++) {
            String f = fields[i];
            if (i > 0) {
                sb.append(',');
            }
            if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0
                    || f.indexOf('\r') >= 0) {
                sb.append('"').append(f.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(f);
            }
        }
        // Records end in CR LF, and parseCSV also accepts a bare LF.
        sb.append("\r\n");
    }

    /**
     * Splits CSV text into records; quoted fields may hold commas, doubled quotes and line
     * breaks. Lines end with CR LF or LF.
     */
    private static List<CsvRecord> parseCSV(String csv) throws FormatException {
        List<CsvRecord> records = new ArrayList<>();
        int line = 1;
        // A leading byte order mark is skipped so that it does not become part of the first field.
        int i = csv.startsWith("\uFEFF") ? 1 : 0;
        // Each pass reads one record. Empty text gives no records, and text without a final line
        // break still closes its last record at the end.
        while (i < csv.length()) {
            CsvRecord record = new CsvRecord(line);
            records.add(record);
            boolean endOfRecord = false;
            while (!endOfRecord) {
                StringBuilder field = new StringBuilder();
                if (i < csv.length() && csv.charAt(i) == '"') {
                    int startLine = line;
                    i++;
                    while (true) {
                        if (i >= csv.length()) {
                            throw new FormatException(lineText(startLine, "\""));
                        }
                        char c = csv.charAt(i);
                        // A doubled quote inside quotes is one literal quote; a single quote ends
                        // the field.
                        if (c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                            field.append('"');
                            i += 2;
                        } else if (c == '"') {
                            i++;
                            break;
                        } else {
                            // Line breaks inside quotes stay in the field and are counted, so
                            // later records still report their true line.
                            if (c == '\n') {
                                line++;
                            }
                            field.append(c);
                            i++;
                        }
                    }
                    // After the closing quote only a comma, LF, CR LF or the end of the text may
                    // follow, so "ab"c fails.
                    if (i < csv.length() && csv.charAt(i) != ',' && csv.charAt(i) != '\n'
                            && !csv.startsWith("\r\n", i)) {
                        throw new FormatException(lineText(line, field.toString()));
                    }
                } else {
                    // An unquoted field runs to a comma or a line end; a CR not followed by LF
                    // stays in the field.
                    while (i < csv.length() && csv.charAt(i) != ',' && csv.charAt(i) != '\n'
                            && !csv.startsWith("\r\n", i)) {
                        // A quote inside an unquoted field fails rather than being taken
                        // literally.
                        if (csv.charAt(i) == '"') {
                            throw new FormatException(lineText(line, field.toString() + '"'));
                        }
                        field.append(csv.charAt(i));
                        i++;
                    }
                }
                record.fields.add(field.toString());
                // After a comma another field always follows, so "a," gives the two fields "a" and
                // "".
                if (i < csv.length() && csv.charAt(i) == ',') {
                    i++;
                } else {
                    // At the end of the text this steps past the length, which only ends the outer
                    // loop.
                    i += csv.startsWith("\r\n", i) ? 2 : 1;
                    line++;
                    endOfRecord = true;
                }
            }
        }
        return records;
    }

    /**
     * True for an empty list as well as for a record of empty fields such as ",,,".
     */
    private static boolean isBlank(List<String> fields) {
        for (String f : fields) {
            if (!f.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fields cut to size, when the rest are empty (a spreadsheet pads short rows).
     */
    private static List<String> trimmed(List<String> fields, int size) throws FormatException {
        // With size 2, [x, y, "", ""] gives [x, y], while [x] or [x, y, z] fails with x as detail;
        // the result is a subList view of the given list.
        if (fields.size() < size || !isBlank(fields.subList(size, fields.size()))) {
            throw new FormatException(fields.get(0));
        }
        return fields.subList(0, size);
    }

    private static void expectSize(List<String> fields, int size) throws FormatException {
        // Only the check matters here; the cut list is not used.
        trimmed(fields, size);
    }

    // ---------------------------------------------------------------- HTML

    /**
     * The matrix as a web page: description, linkage and version, then the table as on screen
     * (functions in rows with their descriptions, entities in columns with theirs below), ImNS
     * marks and influences in red.
     *
     * @param declaration starts with the document type declaration
     * @param indent puts every row on its own indented line
     */
    public static String generateHTML(Crud crud, boolean declaration, boolean indent) {
        // Captions are escaped too, since a locale text may hold markup characters.
        String description = html(LocaleFactory.getCaption("crud_right_panel_description"));
        String title = html(LocaleFactory.getCaption("crud_matrix"));
        StringBuilder sb = new StringBuilder();
        if (declaration) {
            line(sb, indent, 0, "<!DOCTYPE html>");
        }
        line(sb, indent, 0, "<html>");
        line(sb, indent, 0, "<head>");
        // The page declares UTF-8, so the caller has to write the returned string in that
        // encoding.
        line(sb, indent, 1, "<meta charset=\"UTF-8\">");
        line(sb, indent, 1, "<title>" + title + "</title>");
        // pre-wrap keeps the line breaks and runs of spaces of descriptions as typed, and the imns
        // class colours ImNS parts red.
        line(sb, indent, 1, "<style>table{border-collapse:collapse;margin-bottom:1em}"
                + "th,td{border:1px solid #999;padding:2px 6px;text-align:left;"
                + "vertical-align:top;white-space:pre-wrap}.imns{color:red}</style>");
        line(sb, indent, 0, "</head>");
        line(sb, indent, 0, "<body>");
        line(sb, indent, 1, "<h1>" + title + "</h1>");
        line(sb, indent, 1, "<table>");
        line(sb, indent, 2, "<tr><th>" + description + "</th><td>" + html(crud.getDescription())
                + "</td></tr>");
        line(sb, indent, 2, "<tr><th>" + html(LocaleFactory.getCaption("crud_right_panel_link"))
                + "</th><td>" + html(crud.getLinkage()) + "</td></tr>");
        line(sb, indent, 2, "<tr><th>" + html(LocaleFactory.getCaption("crud_right_panel_version"))
                + "</th><td>" + html(crud.getVersion()) + "</td></tr>");
        line(sb, indent, 1, "</table>");
        line(sb, indent, 1, "<table>");
        // The header row mirrors the screen table: corner, one column per entity, then the
        // description column.
        StringBuilder row = new StringBuilder("<tr><th>" + html(new BasicCell(crud).toString()) + "</th>");
        for (CrudEntity e : crud.getEntities()) {
            row.append("<th>").append(html(e.getName())).append("</th>");
        }
        line(sb, indent, 2, row.append("<th>").append(description).append("</th></tr>").toString());
        for (CrudFunction f : crud.getFunctions()) {
            row = new StringBuilder("<tr><th>" + html(f.getName()) + "</th>");
            for (CrudEntity e : crud.getEntities()) {
                row.append("<td>").append(htmlCell(crud.getAction(f, e))).append("</td>");
            }
            line(sb, indent, 2, row.append("<td>").append(html(f.getDescription()))
                    .append("</td></tr>").toString());
        }
        row = new StringBuilder("<tr><th>" + description + "</th>");
        for (CrudEntity e : crud.getEntities()) {
            row.append("<td>").append(html(e.getDescription())).append("</td>");
        }
        // The entity description row ends with an empty cell under the description column, so
        // every row has the same width.
        line(sb, indent, 2, row.append("<td></td></tr>").toString());
        line(sb, indent, 1, "</table>");
        line(sb, indent, 0, "</body>");
        line(sb, indent, 0, "</html>");
        return sb.toString();
    }

    /**
     * Set flags, red when ImNS, then I(...) with the influenced entities, red when ImNS.
     */
    private static String htmlCell(CrudAction a) {
        List<String> parts = new ArrayList<>();
        Map<Character, Boolean> flags = a.getFlags();
        Map<Character, Boolean> flagsIMNS = a.getFlagsIMNS();
        for (int i = 0; i < FLAG_COUNT; i++) {
            Character mark = CrudAction.marks[i];
            // Only set flags are shown, red when their ImNS mark is set too; an ImNS mark without
            // its flag does not appear here.
            if (flags.get(mark)) {
                parts.add(red(String.valueOf(mark), flagsIMNS.get(mark)));
            }
        }
        // Only the plain influence list is walked; an entity in it is red when it is also in the
        // ImNS list.
        if (!a.getInfluented().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(CrudAction.marks[CrudAction.INFLUENCE]).append('(');
            String separator = "";
            for (CrudEntity e : a.getInfluented()) {
                sb.append(separator).append(red(html(e.getName()), a.getInfluentedIMNS().contains(e)));
                separator = " ";
            }
            parts.add(sb.append(')').toString());
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            // Parts are joined with single spaces, and an action with nothing set gives an empty
            // cell.
            sb.append(sb.length() == 0 ? "" : " ").append(p);
        }
        return sb.toString();
    }

    private static String red(String text, boolean imns) {
        return imns ? "<span class=\"imns\">" + text + "</span>" : text;
    }

    /**
     * "&" is replaced first so that the entities added next are not escaped again: a<b becomes
     * a&lt;b, not a&amp;lt;b.
     */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- shared

    /**
     * Marks of the set flags in code order, e.g. "CR".
     */
    private static String flagsToString(Map<Character, Boolean> flags) {
        // Each of the first FLAG_COUNT marks must be in the map, since its Boolean is unboxed.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < FLAG_COUNT; i++) {
            if (flags.get(CrudAction.marks[i])) {
                sb.append(CrudAction.marks[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Gives the action every flag (set when its mark is in the string) and both influence lists.
     */
    private static void setAction(CrudAction a, String flags, String flagsIMNS,
            List<CrudEntity> influented, List<CrudEntity> influentedIMNS) throws FormatException {
        // Both flag strings are checked before the lists are set, so a bad mark fails with nothing
        // changed in the action.
        a.setFlags(flagsFromString(flags));
        a.setFlagsIMNS(flagsFromString(flagsIMNS));
        a.setInfluented(influented);
        a.setInfluentedIMNS(influentedIMNS);
    }

    /**
     * Every mark starts false, so only the listed marks end up true and an empty string clears
     * them all. A character outside the marks fails with the whole string.
     */
    private static Map<Character, Boolean> flagsFromString(String s) throws FormatException {
        Map<Character, Boolean> flags = new HashMap<>();
        for (int i = 0; i < FLAG_COUNT; i++) {
            flags.put(CrudAction.marks[i], false);
        }
        for (char c : s.toCharArray()) {
            Character mark = Character.valueOf(c);
            if (!flags.containsKey(mark)) {
                throw new FormatException(s);
            }
            flags.put(mark, true);
        }
        return flags;
    }

    /**
     * The title is the general loading caption; a null or empty detail adds nothing, and any other
     * detail follows on a new line.
     */
    private static CantLoadCrudException loadException(String key, String detail) {
        return new CantLoadCrudException(LocaleFactory.getCaption("exception_crud_loading"),
                LocaleFactory.getCaption(key) + (detail == null || detail.isEmpty() ? "" : "\n" + detail));
    }

    /**
     * A line of 0 leaves the detail as it is, for faults with no single line or whose detail
     * already names one.
     */
    private static CantLoadCrudException csvException(int line, String detail) {
        return loadException("exception_crud_csv_not_valid", line > 0 ? lineText(line, detail) : detail);
    }

    /**
     * Gives the line caption, the number and the text, such as the caption followed by " 4: x".
     */
    private static String lineText(int line, String detail) {
        return LocaleFactory.getCaption("exception_crud_csv_line") + " " + line + ": " + detail;
    }

    /** A format fault found while reading; its message is the offending text. */
    private static final class FormatException extends Exception {
        /**
         * The text is the part shown to the user after the message.
         */
        private FormatException(String text) {
            super(text);
        }
    }
}
