/*
 * Builds test paths through a directed graph held in a JGraphX model, treating its edges as
 * mxICell values. Paths with a fixed number of edges (combinations) are listed for each node by a
 * depth-first walk and grouped in combinationsTable. Each one is then extended backwards to the
 * start node and forwards to the end node by chaining other combinations that overlap it, and the
 * results go into testSituations. All state is static and shared: setModel must run first, the
 * table must be filled before the test situation methods run, visitedCounterMap steers chaining
 * towards less used combinations, and clearAll resets the collections, which also happens when the
 * worker reports cancellation. Every deque stores a path backwards: its first element is the last
 * edge walked and its last element the first, so peekLast tells where a path starts and peekFirst
 * where it ends.
 */
package model.functions;

import com.mxgraph.model.mxICell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import main.structures.Graph;
import main.workers.TestCasesGeneratorWorker;

import model.GraphModel;
import model.validators.impl.EndAchievable;

/**
 * All members are static, so every caller works on the same collections and graph.
 */
public class TestSituationsGenerator {

    /**
     * Polled by isProcessCanceled so that long recursions and loops can stop early; it stays null
     * until setModel runs, and any search made before then throws NullPointerException.
     */
    private static TestCasesGeneratorWorker worker;

    /**
     * Paths found by goToDepth and goToDepthAndSaveNotInCombinations; each holds exactly the
     * requested number of edges.
     */
    public static List<Deque<mxICell>> combinations = new LinkedList<>();
    /**
     * Finished paths from start to end, plus single-edge combinations kept as they are;
     * testExistingDuplicitesAndDeleteThem edits these in place.
     */
    public static List<Deque<mxICell>> testSituations = new LinkedList<>();

    /**
     * Combinations grouped by the target node of their first edge; the insertion order of this
     * LinkedHashMap sets the order in which every search below tries candidates.
     */
    public static LinkedHashMap<mxICell, LinkedList<Deque<mxICell>>> combinationsTable = new LinkedHashMap<>();
    /**
     * Counts how often each combination has been used as a main path or as a link in a chain.
     * LinkedList keys are hashed by content, so equal paths share one entry, and a key deque must
     * not stay modified while stored; getWithoutFirst and getWithoutLast put back what they
     * remove.
     */
    public static HashMap<Deque<mxICell>, Integer> visitedCounterMap = new HashMap<>();
    /**
     * Nodes without outgoing edges, collected by createAllCombinationsForNodes.
     */
    public static List<mxICell> ends = new LinkedList<>();
    public static Graph graph;
    public static GraphModel model;

    /**
     * Must be called before any other method, since the walks read graph and the cancellation
     * check reads worker.
     */
    public static void setModel(GraphModel graphModel, TestCasesGeneratorWorker w) {
        model = graphModel;
        graph = graphModel.getGraph();
        worker = w;

    }

    /**
     * Creates all possible combinations to depth hloubka from list uzly (="Combinations Table")
     *
     * @param hloubka bud hloubka nebo delka uzlu
     * @param uzly    nody pro ktere se vytvori
     */
    public static void createAllCombinationsForNodes(int hloubka, ArrayList<mxICell> uzly) {

        // For each node, records it in ends when it has no outgoing edges, then collects every
        // path of hloubka edges that begins at it; with hloubka 0 each node yields one empty path.
        for (int i = 0; i < uzly.size(); i++) {
            if (graph.getOutgoingEdges(uzly.get(i)).length == 0) {
                ends.add(uzly.get(i));
            }
            goToDepth(uzly.get(i), hloubka, new LinkedList<mxICell>());
        }
    }

    /**
     * Rekurzivne prochazi do zadane hloubky grafem a vytvari vznikle kombinace
     *
     * @param root    koren
     * @param hloubka zbyvajici hloubka
     * @param zas     zasobnik, kam se vklada v prubehu
     */
    private static void goToDepth(mxICell root, int hloubka, Deque<mxICell> zas) {

        // Checked on every call, so cancellation stops the recursion at the next node; the
        // collections have been cleared by then, so partial results are gone.
        if (isProcessCanceled()) return;

        // Decrementing before the test means a call with hloubka d records exactly d edges: with
        // 2, the first edge is pushed at 1, the next at 0, and the call at -1 stores [e2, e1]. A
        // branch that reaches a node without outgoing edges too early stores nothing.
        if (--hloubka < 0) {
            // nalezena kombinace -> uloz
            combinations.add(new LinkedList<mxICell>(zas));
        } else {
            Object[] vystupujici = graph.getOutgoingEdges(root);
            for (int i = 0; i < vystupujici.length; i++) {
                mxICell hrana = (mxICell) vystupujici[i];
                // push puts the edge at the front, which is why stored paths read backwards; the
                // copy made when storing keeps later pops from changing it, and the pop restores
                // zas for the next sibling edge.
                zas.push(hrana);
                goToDepth(hrana.getTerminal(false), hloubka, zas);
                zas.pop();
            }
        }
    }

    /**
     * Prida novou kombinaci do hashovaci tabulky
     *
     * @param kombinace
     */
    public static void addCombinationToHashTable(Deque<mxICell> kombinace) {
        // The key is the target of the path's first edge, which is the deque's last element; the
        // combination must be non-empty, since peekLast on an empty deque returns null.
        mxICell u = kombinace.peekLast().getTerminal(false);
        // Appends to the existing group, so a path added twice appears twice.
        if (combinationsTable.containsKey(u))
            combinationsTable.get(u).add(kombinace);
        else {
            LinkedList<Deque<mxICell>> list = new LinkedList<>();
            list.add(kombinace);
            combinationsTable.put(u, list);
        }
    }

    /**
     * Cancellation also wipes every result collection through clearAll, so a caller that sees true
     * must not read partial output.
     */
    private static boolean isProcessCanceled() {
        if (worker.isCancelled()) {
            clearAll();
            return true;
        }
        return false;
    }

    /**
     * Vygeneruje testovaci situace
     *
     * @param start
     * @param end
     */
    public static void createTestSituations(mxICell start, mxICell end) {
        // The keys are copied to an array first, and the groups are then walked in table order.
        Object[] klice = combinationsTable.keySet().toArray();
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);

            for (int j = 0; j < listKombinace.size(); j++) {

                if (isProcessCanceled()) return;

                Deque<mxICell> kombinace = listKombinace.get(j);
                System.out.println("Combination being optimized ");
                vypis(kombinace.toArray());
                // A combination already counted, either as an earlier main path or as a link used
                // by getPathBefore or getPathAfter, is not started again, so each path is the core
                // of at most one situation.
                if (!visitedCounterMap.containsKey(kombinace)) {
                    // Single-edge combinations are kept as situations without a reachability check
                    // and without being extended.
                    if (kombinace.size() == 1) {
                        System.out.println("Size 1");
                        visitedCounterMap.put(kombinace, 1);
                        testSituations.add(kombinace);
                    } else if (isItPossible(end, kombinace, true)) {

                        // Marked as used before the extension is built, so the chaining below sees
                        // it as used, and it stays marked even when its prefix search fails.
                        visitedCounterMap.put(kombinace, 1);
                        Deque<mxICell> newDeq = new LinkedList<>();

                        // A prefix is needed only when the path's first edge does not leave start;
                        // when none is found the situation is dropped.
                        if (!isItOnStart(kombinace, start)) {
                            Deque<mxICell> pred = getPathBefore(start, kombinace);
                            if (pred == null) {
                                System.out.println("Before null = there is an error");
                                continue;
                            } else {
                                // pred holds the edge that leaves start at its front; pushing it
                                // front to back leaves that edge at the back of newDeq and the
                                // edge next to the combination at its front.
                                addCombinationToDeque(newDeq, pred, true);
                            }
                        }


                        // Pushing the combination from its first edge onward keeps the backwards
                        // layout, so newDeq now begins with the combination's last edge.
                        addCombinationToDeque(newDeq, kombinace, false);

                        // A missing suffix only prints a message, because addCombinationToDeque
                        // skips null; the situation is then stored without reaching end.
                        if (!isItOnEnd(kombinace, end)) {
                            Deque<mxICell> po = getPathAfter(end, kombinace);
                            if (po == null) {
                                System.out.println("After null = there is an error");
                            }
                            addCombinationToDeque(newDeq, po, false);
                        }
                        System.out.println("Finished---- " + Arrays.toString(newDeq.toArray()));
                        testSituations.add(newDeq);
                        TestSituationsGenerator.vypis(newDeq.toArray());
                    }
                }
            }
        }
    }

    /**
     * Prints the cells' values from the array's end to its start, which is walking order for the
     * backwards deques, each value followed by " - ".
     */
    public static void vypis(Object[] zas) {
        for (int i = zas.length - 1; i >= 0; i--) {
            System.out.print(((mxICell) zas[i]).getValue() + " - ");
        }
        System.out.println("");
    }

    /**
     * True when the first edge of the path leaves start.
     */
    private static boolean isItOnStart(Deque<mxICell> komb, mxICell start) {
        if (komb.peekLast().getTerminal(true).equals(start)) return true;
        return false;
    }

    /**
     * True when the last edge of the path enters end.
     */
    private static boolean isItOnEnd(Deque<mxICell> komb, mxICell end) {
        if (komb.peekFirst().getTerminal(false).equals(end)) return true;
        return false;
    }

    /**
     * Pushes each element of add onto deq in the chosen iteration order, which reverses it: asc
     * true suits a deque whose front holds the earliest edge walked, and false keeps a
     * combination's own layout. A null add is reported and skipped.
     */
    private static void addCombinationToDeque(Deque<mxICell> deq, Deque<mxICell> add, boolean asc) {

        if (add == null) {
            System.out.println("NULL");
            return;
        }
        Iterator<mxICell> it;
        if (asc)
            it = add.iterator();
        else
            it = add.descendingIterator();

        while (it.hasNext()) {
            deq.push(it.next());
        }
    }

    /**
     * Based on another combination of adds to every combination one part until start point is not reached
     *
     * @param start
     * @param kombi
     * @return path leading from the start to the combination, or null if none was found
     */
    private static Deque<mxICell> getPathBefore(mxICell start, Deque<mxICell> kombi) {

        // Collects the prefix edges; each found edge is pushed, so the front ends up as the edge
        // that leaves start.
        Deque<mxICell> muj = new LinkedList<>();

        Object[] klice = combinationsTable.keySet().toArray();

        // startHelp is the combination without its last edge, that is its first k-1 edges, and a
        // predecessor is any combination whose last k-1 edges equal it. Example with k = 2:
        // a->b->c stored as [e2, e1] gives [e1], and x->a->b stored as [e1, e0] matches because
        // removing e0 leaves [e1].
        Deque<mxICell> startHelp = getWithoutLast(kombi);
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);
            // j only advances on a mismatch; a match either returns or restarts the scan.
            for (int j = 0; j < listKombinace.size(); ) {
                Deque<mxICell> aktualni = listKombinace.get(j);
                if (!getWithoutFirst(aktualni).equals(startHelp)) {
                    j++;
                    continue;
                }
                // When the match was used before, getAnotherBefore may offer an unused or less
                // used combination with the same overlap, which spreads the situations over
                // different edges; the counter of whichever one is taken rises.
                if (visitedCounterMap.containsKey(aktualni)) {
                    Deque<mxICell> jina = getAnotherBefore(startHelp, visitedCounterMap.get(aktualni));
                    if (jina != null) {
                        aktualni = jina;
                        if (visitedCounterMap.containsKey(aktualni)) {
                            visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                        } else {
                            visitedCounterMap.put(aktualni, 1);
                        }
                    } else {
                        visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                    }
                } else {
                    visitedCounterMap.put(aktualni, 1);
                }
                // The match's first edge is the new edge before the current prefix; startHelp then
                // becomes the match's first k-1 edges, so the next step reaches one more edge
                // back.
                muj.push(aktualni.peekLast());
                startHelp = getWithoutLast(aktualni);
                // The last element of startHelp is the edge just added, so this checks whether it
                // leaves start.
                if (startHelp.peekLast().getTerminal(true).equals(start)) {
                    // Dostali jsme se k puvodnimu
                    System.out.println("Found before ");
                    vypis(muj.toArray());
                    return muj;
                } else {
                    // Setting i to -1 before the break makes the outer loop start again at the
                    // first table key, so each step searches the whole table; if a full pass finds
                    // nothing, null is returned.
                    i = -1;
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Finds a path leading from the combination to the end node.
     *
     * @param end
     * @param kombi
     * @return path to the end, or null if none was found
     */
    private static Deque<mxICell> getPathAfter(mxICell end, Deque<mxICell> kombi) {
        // Collects the suffix edges, ending with the edge that enters end at the front.
        Deque<mxICell> muj = new LinkedList<>();

        Object[] klice = combinationsTable.keySet().toArray();

        // Pozme si po puvodnim zpetnem konci kombinace
        Deque<mxICell> endHelp = getWithoutFirst(kombi);

        // endHelp is the combination without its first edge, and a successor is any combination
        // whose first k-1 edges equal it and from whose last edge isItPossible still finds end, so
        // it ends one edge later.
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);
            for (int j = 0; j < listKombinace.size(); ) {
                Deque<mxICell> aktualni = listKombinace.get(j);

                if (!getWithoutLast(aktualni).equals(endHelp) || !isItPossible(end, aktualni, true)) {
                    j++;
                    continue;
                } else {
                    System.out.println("aktualni ");
                    vypis(aktualni.toArray());
                    System.out.println("end");
                    vypis(endHelp.toArray());
                }
                // As in getPathBefore, a used match may be swapped for the alternative from
                // getAnotherAfter, and the counter of the one chosen rises.
                if (visitedCounterMap.containsKey(aktualni)) {
                    Deque<mxICell> jina = getAnotherAfter(endHelp, end, visitedCounterMap.get(aktualni));
                    if (jina != null) {
                        aktualni = jina;

                        if (!visitedCounterMap.containsKey(jina))
                            visitedCounterMap.put(jina, 1);
                        else visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                        System.out.println("Saving this");
                        vypis(aktualni.toArray());
                    } else {
                        visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                    }
                } else {
                    System.out.println("Saving other");
                    visitedCounterMap.put(aktualni, 1);
                }

                // Takes the successor's last edge, the one it adds beyond endHelp, and then moves
                // endHelp forward by one edge.
                muj.push(aktualni.peekFirst());
                endHelp = getWithoutFirst(aktualni);
                // endHelp's first element is that added edge, so the walk ends once it enters end;
                // otherwise the table is scanned again from its first key.
                if (endHelp.peekFirst().getTerminal(false).equals(end)) {
                    // Dostali jsme se k puvodnimu
                    System.out.println("Found after ");
                    vypis(muj.toArray());
                    return muj;
                } else {
                    i = -1;
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Asks EndAchievable about the target of the path's last edge and end.
     */
    private static boolean isItPossible(mxICell end, Deque<mxICell> kombi, boolean debug) {
        return new EndAchievable().validateForOneCell(graph, kombi.peekFirst().getTerminal(false), end);
    }


    /**
     * Returns a new deque holding the path without its first edge, which is deq's last element:
     * [e3, e2, e1] gives [e3, e2]. deq is shortened while the copy is made and restored at the
     * same end afterwards.
     */
    private static Deque<mxICell> getWithoutFirst(Deque<mxICell> deq) {

        Deque<mxICell> nova = new LinkedList<>();

        mxICell temp = deq.pollLast();
        Iterator<mxICell> it = deq.descendingIterator();
        while (it.hasNext()) {
            nova.push(it.next());
        }
        deq.offerLast(temp);
        return nova;
    }

    /**
     * Returns a new deque without the path's last edge, which is deq's first element: [e3, e2, e1]
     * gives [e2, e1]. The removed element is put back at the front.
     */
    private static Deque<mxICell> getWithoutLast(Deque<mxICell> deq) {
        Deque<mxICell> nova = new LinkedList<>();
        mxICell temp = deq.pollFirst();

        Iterator<mxICell> it = deq.descendingIterator();
        while (it.hasNext()) {
            nova.push(it.next());
        }
        deq.offerFirst(temp);
        return nova;
    }

    /**
     * Metoda najednou najde kterou kombinaci, kterou bycchom muzli pouzit, pokud stejna se uz pouzila
     *
     * @param h
     * @param counter
     * @return an unvisited combination, otherwise the last one visited fewer times than counter, or null
     */
    private static Deque<mxICell> getAnotherBefore(Deque<mxICell> h, int counter) {
        // Matches combinations whose path without its first edge equals h, and returns the first
        // unused one in table order; otherwise temp ends as the last match seen with a count below
        // counter.
        Deque<mxICell> temp = null;
        for (mxICell uzel : combinationsTable.keySet()) {
            for (Deque<mxICell> deque : combinationsTable.get(uzel)) {
                Deque<mxICell> nova = getWithoutFirst(deque);
                if (nova.equals(h)) {
                    if (visitedCounterMap.containsKey(deque)) {
                        if (visitedCounterMap.get(deque) < counter) temp = deque;
                    } else return deque;
                }
            }
        }
        return temp;
    }

    /**
     * Matches successors whose path without its last edge equals h and from whose end isItPossible
     * reaches end, with the same preference as getAnotherBefore.
     */
    private static Deque<mxICell> getAnotherAfter(Deque<mxICell> h, mxICell end, int counter) {
        Deque<mxICell> temp = null;
        for (mxICell uzel : combinationsTable.keySet()) {
            for (Deque<mxICell> deque : combinationsTable.get(uzel)) {
                Deque<mxICell> nova = getWithoutLast(deque);
                if (nova.equals(h) && isItPossible(end, deque, false)) {
                    if (visitedCounterMap.containsKey(deque)) {
                        if (visitedCounterMap.get(deque) < counter) temp = deque;
                    } else return deque;
                }
            }
        }
        return temp;
    }

    /**
     * Replaces the collections with new empty ones; graph, model and worker are kept, so a new run
     * can start without calling setModel again.
     */
    public static void clearAll() {
        combinations = new LinkedList<>();
        combinationsTable = new LinkedHashMap<>();
        testSituations = new LinkedList<>();
        ends = new LinkedList<>();
        visitedCounterMap = new HashMap<>();
    }

    /**
     * Hledame duplicity (bezprostredne opakovane useky) v testovacich situacich a odstranujeme je
     */
    public static void testExistingDuplicitesAndDeleteThem() {
        // Each situation is examined in walking order, trying the longest repeat first: j runs
        // from half the length down to 2, so a single edge repeated twice in a row is left in
        // place.
        for (int i = 0; i < testSituations.size(); i++) {
            Deque<mxICell> cesta = testSituations.get(i);
            LinkedList<mxICell> list = getList(cesta);
            for (int j = list.size() / 2; j > 1; j--) {
                // subExists gives the index where an immediate second copy of some j-edge segment
                // begins. Example: A B C B C D has no repeat of length 3, but for 2 the segment B
                // C at index 1 repeats at 3, so 3 is returned.
                int firstIndex = subExists(list, j);
                if (firstIndex != -1) {
                    int counter = 0;
                    // The descending iterator walks the deque in the same order as list, so
                    // counter matches the list indices, and positions firstIndex to
                    // firstIndex+j-1, the second copy, are removed; A B C B C D becomes A B C D.
                    Iterator<mxICell> it = cesta.descendingIterator();
                    while (it.hasNext()) {
                        it.next();
                        if( counter >= firstIndex && counter < firstIndex+j)
                        it.remove();
                        counter++;
                    }
                    // Steps i back so that the same, now shorter, situation is checked again from
                    // a fresh list; the list above no longer matches it.
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * Tries each start i for which two segments of subSize still fit, and returns the start of the
     * second segment when it equals the first, or -1 when no segment is directly repeated.
     */
    public static int subExists(LinkedList<mxICell> list, int subSize) {

        for (int i = 0; i + 2 * subSize <= list.size(); i++) {
            LinkedList<mxICell> sub = new LinkedList<>();
            for (int j = i; j < subSize + i; j++) {
                sub.add(list.get(j));
            }
            if (isRightNext(sub, list, i + subSize)) return i + subSize;
        }
        return -1;

    }

    /**
     * True when small appears in big starting at index; the caller must keep index plus small's
     * size within big, as LinkedList.get throws beyond its end.
     */
    public static boolean isRightNext(LinkedList<mxICell> small, LinkedList<mxICell> big, int index) {
        for (int i = index; i < index + small.size(); i++) {
            if (!small.get(i - index).equals(big.get(i))) return false;
        }
        return true;
    }

    /**
     * Copies the list elements from startIndex up to but not including end into a new list.
     */
    public static LinkedList<mxICell> getSubInList(LinkedList<mxICell> list, int startIndex, int end) {
        LinkedList<mxICell> in = new LinkedList<>();

        for (int i = startIndex, j = 0; i < end; i++, j++) {
            in.add(list.get(i));
        }
        return in;
    }

    /**
     * Returns the deque in walking order: its last element, the first edge walked, becomes index
     * 0.
     */
    public static LinkedList<mxICell> getList(Deque<mxICell> fronta) {
        LinkedList<mxICell> list = new LinkedList<mxICell>();

        Iterator<mxICell> it = fronta.descendingIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;

    }


    /**
     * Vytvori nove kombinace zadane hloubky, ktere jeste nejsou obsazeny v jiz vytvorenych kombinacich
     *
     * @param root
     * @param hloubka
     * @param uzly
     */
    public static void createNewCombinationsForNodes(mxICell root, int hloubka, ArrayList<mxICell> uzly) {
        // Runs the filtered walk from each node in uzly; unlike createAllCombinationsForNodes it
        // does not record ends.
        for (int i = 0; i < uzly.size(); i++) {
            goToDepthAndSaveNotInCombinations(uzly.get(i), hloubka, new LinkedList<mxICell>());
        }
    }

    /**
     * Rekurzivne prochazi do zadane hloubky grafem a vytvari vznikle kombinace, ktere jeste neexistuji
     *
     * @param root    koren
     * @param hloubka zbyvajici hloubka
     * @param zas     zasobnik, kam se vklada v prubehu
     */
    private static void goToDepthAndSaveNotInCombinations(mxICell root, int hloubka, Deque<mxICell> zas) {

        if (isProcessCanceled()) return;

        // Counts depth as goToDepth does, but stores a path only when it is not an unbroken
        // segment of a path already stored, including paths added earlier in this same walk.
        if (--hloubka < 0) {
            // nalezena kombinace -> uloz pokud ti v ni neni jeji celistvy sub
            if (!isCombinationAlreadyInCreated(new LinkedList<mxICell>(zas))) {
                combinations.add(new LinkedList<mxICell>(zas));
            }
        } else {
            Object[] vystupujici = graph.getOutgoingEdges(root);
            for (int i = 0; i < vystupujici.length; i++) {
                mxICell hrana = (mxICell) vystupujici[i];
                zas.push(hrana);
                goToDepthAndSaveNotInCombinations(hrana.getTerminal(false), hloubka, zas);
                zas.pop();
            }
        }
    }


    /**
     * True when komb occurs as an unbroken run of edges inside any stored combination; an equal
     * path counts too.
     */
    private static boolean isCombinationAlreadyInCreated(Deque<mxICell> komb) {
       for(Deque<mxICell> d : combinations ){
           if (countSubSet(komb,d)>0) return true;
       }
       return false;
    }

    /**
     * Spocita, kolikrat se small vyskytuje jako souvisly usek v big
     */
    private static int countSubSet(Deque<mxICell> small, Deque<mxICell> big) {
        // Both paths are compared in walking order: small through its descending iterator and big
        // through getList.
        List<mxICell> list = getList(big);
        int number = 0;
        // Each start i leaves room for all of small; when small is longer than big the loop does
        // not run and 0 is returned, and an empty small counts at every position, list.size()+1
        // times.
        for (int i = 0; i < list.size() - small.size() + 1; i++) {
            Iterator<mxICell> prvekKombinaceIt = small.descendingIterator();
            int counter = 0;
            int j = i;
            while (prvekKombinaceIt.hasNext()) {
                mxICell druha = prvekKombinaceIt.next();
                mxICell prvni = list.get(j);
                if (!druha.equals(prvni)) break;
                counter++;
                j++;
            }
            // Only a run that matched every element counts; an early break leaves counter short.
            if (counter >= small.size()) number++;
        }
        return number;
    }

    /**
     * True when every given edge lies on at least one stored combination, and also for an empty
     * array; it stops at the first edge found nowhere.
     */
    public static boolean combinationsContainAllEdges(Object[] hrany) {
        for (Object o : hrany) {
            mxICell h = (mxICell) o;
            if (!isEdgeInCombinations(h))
                return false;
        }
        return true;
    }

    private static boolean isEdgeInCombinations(mxICell h) {
        for (Deque<mxICell> deque : combinations) {
            if (deque.contains(h))
                return true;
        }
        return false;
    }


    /**
     * Vygeneruje testovaci situace pro hloubku 1, kdy neni potreba chodit na zacatku a na zacatku grafem, ale jen existuje-li propojeni mezi kOMBINACEMI
     *
     * @param start
     * @param end
     */
    public static void createTestSituationsForDepthOne(mxICell start, mxICell end) {
        // Follows the same flow as createTestSituations, but prefix and suffix are built edge by
        // edge through the ForDepthOne helpers, and single-edge combinations are extended rather
        // than kept as they are.
        Object[] klice = combinationsTable.keySet().toArray();
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);

            for (int j = 0; j < listKombinace.size(); j++) {

                if (isProcessCanceled()) return;

                Deque<mxICell> kombinace = listKombinace.get(j);
                // Sets every count back to 1 before each combination, so chaining choices depend
                // on which combinations were used and not on how often; the keys stay, so a
                // combination already used as a link is still skipped below.
                resetCounterMap();

                if (!visitedCounterMap.containsKey(kombinace)) {
                    if (isItPossible(end, kombinace, true)) {

                        visitedCounterMap.put(kombinace, 1);
                        Deque<mxICell> newDeq = new LinkedList<>();

                        if (!isItOnStart(kombinace, start)) {
                            Deque<mxICell> pred = getPathBeforeForDepthOne(start, kombinace);
                            if (pred == null) {
                                System.out.println("Before null = there is an error ");
                                continue;
                            } else {
                                System.out.println("Before ");
                                vypis(pred.toArray());
                                addCombinationToDeque(newDeq, pred, true);
                            }
                        }


                        addCombinationToDeque(newDeq, kombinace, false);

                        if (!isItOnEnd(kombinace, end)) {
                            Deque<mxICell> po = getPathAfterForDepthOne(end, kombinace);
                            if (po == null) {
                                System.out.println("After null = there is an error ");
                            }
                            addCombinationToDeque(newDeq, po, false);
                        }

                        System.out.println("Finished---- " + Arrays.toString(newDeq.toArray()));
                        testSituations.add(newDeq);
                        TestSituationsGenerator.vypis(newDeq.toArray());
                    }
                }
            }
        }

    }

    /**
     * put on a key that already exists only replaces its value, so the keySet iteration stays
     * valid.
     */
    private static void resetCounterMap() {
        for (Deque<mxICell> key : visitedCounterMap.keySet()) {
            visitedCounterMap.put(key, 1);
        }
    }

    /**
     * Zase se podiva na prvni prvek a je-li jeho pred,od predtim stejna jako aktualni pred
     *
     * @param start
     * @param kombi
     * @return path leading from the start to the combination, or null if none was found
     */
    private static Deque<mxICell> getPathBeforeForDepthOne(mxICell start, Deque<mxICell> kombi) {

        Deque<mxICell> muj = new LinkedList<>();

        Object[] klice = combinationsTable.keySet().toArray();

        // With depth one each combination is a single edge, so peek gives that edge, and a
        // predecessor is any combination whose edge enters the node this edge leaves.
        mxICell startHelp = kombi.peek();
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);
            for (int j = 0; j < listKombinace.size(); ) {
                Deque<mxICell> aktualni = listKombinace.get(j);

                if (!aktualni.peek().getTerminal(false).equals(startHelp.getTerminal(true))) {
                    j++;
                    continue;
                } else {
                    System.out.println("Actual before " + aktualni.peek().getValue() + "START " + startHelp.getValue());
                }

                // Prefers an unused or less used predecessor from getAnotherBeforeForDepthOne and
                // raises the counter of the one taken.
                if (visitedCounterMap.containsKey(aktualni)) {
                    Deque<mxICell> jina = getAnotherBeforeForDepthOne(startHelp, visitedCounterMap.get(aktualni));
                    if (jina != null) {
                        aktualni = jina;
                        if (visitedCounterMap.containsKey(aktualni)) {
                            visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                        } else {
                            visitedCounterMap.put(aktualni, 1);
                        }
                    } else {
                        visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                        System.out.println("Found another, only increasing the counter aktualni");
                    }
                } else {
                    visitedCounterMap.put(aktualni, 1);
                }
                // In a one-edge deque peekLast and peek are the same edge; it becomes the new
                // startHelp, and the chain ends when it leaves start, otherwise the scan restarts
                // from the first key.
                muj.push(aktualni.peekLast());
                startHelp = aktualni.peek();
                if (startHelp.getTerminal(true).equals(start)) {
                    // Dostali jsme se k puvodnimu
                    System.out.println("Found before ");
                    vypis(muj.toArray());
                    return muj;
                } else {
                    // zacit ten for cyklus od poc grafu znovu !
                    i = -1;
                    break;
                }
            }
        }

        return null;

    }

    /**
     * Finds a path leading from the combination to the end node, for depth one.
     *
     * @param end
     * @param kombi
     * @return path to the end, or null if none was found
     */
    private static Deque<mxICell> getPathAfterForDepthOne(mxICell end, Deque<mxICell> kombi) {
        Deque<mxICell> muj = new LinkedList<>();

        Object[] klice = combinationsTable.keySet().toArray();

        // Pozme si po puvodnim zpetnem konci kombinace
        mxICell endHelp = kombi.peek();

        // endHelp starts as the combination's edge; a successor must leave the node that edge
        // enters, and end must stay reachable from its own target.
        for (int i = 0; i < klice.length; i++) {
            mxICell klicmxICell = (mxICell) klice[i];
            List<Deque<mxICell>> listKombinace = combinationsTable.get(klicmxICell);
            for (int j = 0; j < listKombinace.size(); ) {
                Deque<mxICell> aktualni = listKombinace.get(j);

                if (!aktualni.peek().getTerminal(true).equals(endHelp.getTerminal(false)) || !isItPossible(end, aktualni, true)) {
                    j++;
                    continue;
                } else {
                    System.out.println("Actual after " + aktualni.peek().getValue() + "END " + endHelp.getValue());
                }
                if (visitedCounterMap.containsKey(aktualni)) {
                    Deque<mxICell> jina = getAnotherAfterForDepthOne(endHelp, end, visitedCounterMap.get(aktualni));
                    if (jina != null) {
                        aktualni = jina;
                        System.out.println("Saving other " + aktualni.peek().getValue());
                        vypis(aktualni.toArray());

                        if (!visitedCounterMap.containsKey(jina)) {
                            visitedCounterMap.put(jina, 1);
                            System.out.println("Not reached yet");
                        } else {
                            visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                            System.out.println("Already reached, increaing counter");
                        }

                    } else {
                        visitedCounterMap.put(aktualni, visitedCounterMap.remove(aktualni) + 1);
                        System.out.println("Found other, only increasing counter aktualni");
                    }
                } else {
                    System.out.println("Saving new " + aktualni.peek().getValue());
                    visitedCounterMap.put(aktualni, 1);
                }

                // The chosen edge is added and becomes endHelp; reaching end returns the suffix,
                // otherwise the whole table is searched again.
                muj.push(aktualni.peekFirst());
                endHelp = aktualni.peek();
                if (endHelp.getTerminal(false).equals(end)) {
                    return muj;
                } else {
                    // zacit ten for cyklus od poc grafu znovu !
                    i = -1;
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Metoda najednou najde kterou kombinaci, kterou bycchom muzli pouzit, pokud stejna se uz pouzila,
     *
     * @param h
     * @param counter
     * @return an unvisited combination, otherwise the last one visited fewer times than counter, or null
     */
    private static Deque<mxICell> getAnotherBeforeForDepthOne(mxICell h, int counter) {
        // Scans every grouped combination for one whose front edge enters the node that h leaves,
        // and returns the first unused one or else the last seen with a count below counter.
        Deque<mxICell> temp = null;
        for (mxICell uzel : combinationsTable.keySet()) {
            for (Deque<mxICell> deque : combinationsTable.get(uzel)) {
                if (deque.peek().getTerminal(false).equals(h.getTerminal(true))) {
                    if (visitedCounterMap.containsKey(deque)) {
                        if (visitedCounterMap.get(deque) < counter) temp = deque;
                    } else return deque;
                }
            }
        }
        return temp;
    }

    /**
     * Looks for successors instead: the front edge must leave the node that h enters, and end must
     * be reachable from its target.
     */
    private static Deque<mxICell> getAnotherAfterForDepthOne(mxICell h, mxICell end, int counter) {
        Deque<mxICell> temp = null;
        for (mxICell uzel : combinationsTable.keySet()) {
            for (Deque<mxICell> deque : combinationsTable.get(uzel)) {
                if (deque.peek().getTerminal(true).equals(h.getTerminal(false)) && isItPossible(end, deque, false)) {
                    if (visitedCounterMap.containsKey(deque)) {
                        if (visitedCounterMap.get(deque) < counter) temp = deque;
                    } else return deque;
                }
            }
        }
        return temp;
    }

    /**
     * True when another situation contains every edge of comb; order and repeats are not compared,
     * as isSubDeque checks membership only.
     */
    public static boolean isSubInAnyOfCompleteCombinations(Deque<mxICell> comb) {
        for (Deque<mxICell> d : testSituations) {
            // The situation itself is skipped; an equal copy stored elsewhere counts, so only one
            // of two equal situations stays.
            if (d != comb && isSubDeque(comb, d)) {
                vypis(comb.toArray());

                return true;
            }
        }
        return false;
    }

    /**
     * Checks only that each element is present, so small may come in any order or repeat; an empty
     * small is contained in anything.
     */
    private static boolean isSubDeque(Deque<mxICell> small, Deque<mxICell> big) {
        for (mxICell c : small) {
            if (!big.contains(c))
                return false;
        }
        return true;
    }
}
