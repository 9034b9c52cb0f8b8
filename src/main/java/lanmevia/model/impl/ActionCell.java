/*
 * Implements one CRUD matrix cell. It holds five flags for the marks C, R, U, D and B, a parallel
 * IMNS flag set, and two lists of influenced entities. Each setter updates state and then calls
 * getCrud().notifyListeners(), so listeners of the whole model see the change. As an
 * EntityListener, it registers with every entity in its lists and drops an entity when told it was
 * removed. toString builds an HTML label in which IMNS items appear in red.
 */
package lanmevia.model.impl;

import lanmevia.autoupdating.Updator;
import lanmevia.listeners.EntityListener;
import lanmevia.listeners.RightPanelListeningItem;
import lanmevia.model.AbstractCell;
import lanmevia.model.CrudAction;
import lanmevia.model.CrudEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionCell extends AbstractCell
    implements CrudAction, EntityListener, RightPanelListeningItem<CrudAction> {

  private List<CrudEntity> influented;
  private List<CrudEntity> influentedIMNS;
  private List<CrudEntity> entities;
  
  /**
   * Indexed by the CrudAction codes 0 to 4. INFLUENCE has no slot here.
   */
  private final Boolean[] flags;
  private final Boolean[] flagsIMNS;
  
  public ActionCell(CrudModel holder) {
    super(holder);
    influented = new LinkedList<>();
    influentedIMNS = new LinkedList<>();
    // All flags start false, so toString never unboxes a null Boolean and getFlags never returns
    // one.
    flags = new Boolean[5];
    flags[CrudAction.CREATE] = false;
    flags[CrudAction.READ] = false;
    flags[CrudAction.UPDATE] = false;
    flags[CrudAction.DELETE] = false;
    flags[CrudAction.BEST_READ] = false;
    flagsIMNS = new Boolean[5];
    flagsIMNS[CrudAction.CREATE] = false;
    flagsIMNS[CrudAction.READ] = false;
    flagsIMNS[CrudAction.UPDATE] = false;
    flagsIMNS[CrudAction.DELETE] = false;
    flagsIMNS[CrudAction.BEST_READ] = false;
  }
  
  /**
   * Maps a code to its mark; for example, 2 gives 'U'. Codes outside 0 to 5 give '-'.
   */
  public Character getMark(int code) {
    if(code < 0 || code >= marks.length) return '-';
    return marks[code];
  }
  
  /**
   * Reverse of getMark; for example, 'R' gives 1. An unmatched mark gives -1, which the flag
   * setters skip.
   */
  public int getCode(Character mark) {
    for(int i=0; i<marks.length; i++) {
      if(mark == marks[i]) return i;
    }
    return -1;
  }
  
  @Override
  public String toString() {
    // Example: with C and U set, U also in IMNS, and influences A and B with B in IMNS, the result
    // is <html>C <font color="red">U</font> I(A <font color="red">B</font>)</html>.
    String toReturn = "<html>";
    for(int i=0; i<flags.length; i++) {
      if(flags[i]) {
        if(flagsIMNS[i])
          toReturn += "<font color=\"red\">" + getMark(i) + "</font> ";
        else
          toReturn += getMark(i) + " ";
      }
    }
    // Influences come from the model's services, not from the influented field.
    List<CrudEntity> influences = getCrud().getServices()
        .getInfluencesForAction(this);
    List<CrudEntity> influencesIMNS = getCrud().getServices()
        .getInfluencesIMNSForAction(this);
    if(influences != null && !influences.isEmpty()) {
      // A null IMNS list is treated as empty, so the contains check below cannot fail.
      if(influencesIMNS == null) influencesIMNS = new LinkedList<>();
      if(!influences.isEmpty()) toReturn += marks[INFLUENCE] + "(";
      for(CrudEntity ce : influences) {
        if(influencesIMNS.contains(ce)) 
          toReturn += "<font color=\"red\">" + ce + "</font> ";
        else 
          toReturn += ce + " ";
      }
      // Cuts the space left after the last entity, before the closing parenthesis is added.
      toReturn = toReturn.replaceFirst("\\s+$", "");
      if(!influences.isEmpty()) toReturn += ")";
    }
    return toReturn.concat("</html>");
  }
  
  
  /**
   * Copies only entries whose mark maps to codes 0 to 4, so 'I' and unknown marks are ignored.
   * Flags missing from the map keep their value. A null value throws NullPointerException when
   * unboxed.
   */
  @Override
  public void setFlags(Map<Character, Boolean> flags) {
    Set<Character> keys = flags.keySet();
    Iterator<Character> it = keys.iterator();
    Character key = null;
    Integer code = null;
    while(it.hasNext()) {
      key = it.next();
      code = getCode(key);
      if(code >= CrudAction.CREATE && code <= CrudAction.BEST_READ) {
        this.flags[code] = new Boolean(flags.get(key));
      }
    }
    getCrud().notifyListeners();
  }
  
  /**
   * Same filtering as setFlags, applied to the IMNS flags.
   */
  @Override
  public void setFlagsIMNS(Map<Character, Boolean> flagsIMNS) {
    Set<Character> keys = flagsIMNS.keySet();
    Iterator<Character> it = keys.iterator();
    Character key = null;
    Integer code = null;
    while(it.hasNext()) {
      key = it.next();
      code = getCode(key);
      if(code >= CrudAction.CREATE && code <= CrudAction.BEST_READ) {
        this.flagsIMNS[code] = new Boolean(flagsIMNS.get(key));
      }
    }
    getCrud().notifyListeners();
  }
  
  /**
   * Returns a new map keyed by the five marks C, R, U, D and B, so editing it does not change the
   * cell.
   */
  @Override
  public Map<Character, Boolean> getFlags() {
    Map<Character, Boolean> flags = new HashMap<>();
    for(int i=0; i<this.flags.length; i++)
      flags.put(ActionCell.marks[i], this.flags[i]);
    return flags;
  }
  
  @Override
  public Map<Character, Boolean> getFlagsIMNS() {
    Map<Character, Boolean> flagsIMNS = new HashMap<>();
    for(int i=0; i<this.flagsIMNS.length; i++)
      flagsIMNS.put(ActionCell.marks[i], this.flagsIMNS[i]);
    return flagsIMNS;
  }

  /**
   * The cell gives the right panel no text fields; its state goes through the flag and influence
   * methods.
   */
  @Override
  public List<String> getFields() {
    return new LinkedList<>();
  }

  @Override
  public int getPanelId() {
    return ID_ACTION_PANEL;
  }

  /**
   * Entries map to flags by position, C first, and only "1" sets true. A sixth entry throws
   * ArrayIndexOutOfBoundsException.
   */
  @Override
  public void setFields(List<String> fields) {
    System.err.println("Development warning, use other methods to set content.");
    if(fields == null) return;
    int i = 0;
    for(String s : fields) {
      flags[i] = "1".equals(s) ? true : false;
      i++;
    }
    getCrud().notifyListeners();
  }

  @Override
  public List<CrudEntity> getInfluented() {
    return influented;
  }

  @Override
  public List<CrudEntity> getInfluentedIMNS() {
    return influentedIMNS;
  }

  /**
   * Moves listener registration from the old entities to the new ones, so only entities in the
   * current list notify this cell. The new list is kept by reference.
   */
  @Override
  public void setInfluented(List<CrudEntity> influented) {
    for(CrudEntity ce : this.influented) ce.unregisterListenerForInfluences(this);
    for(CrudEntity ce : influented) ce.registerListenerForInfluences(this);
    this.influented = influented;
    getCrud().notifyListeners();
  }

  @Override
  public void setInfluentedIMNS(List<CrudEntity> influentedIMNS) {
    for(CrudEntity ce : this.influentedIMNS) ce.unregisterListenerForInfluencesIMNS(this);
    // Null is accepted here, unlike in setInfluented, and kept as an empty list.
    if(influentedIMNS != null)
      for(CrudEntity ce : influentedIMNS) ce.registerListenerForInfluencesIMNS(this);
    this.influentedIMNS = influentedIMNS != null ? influentedIMNS : new LinkedList<CrudEntity>();
    getCrud().notifyListeners();
  }

  public List<CrudEntity> getEntities() {
    return entities;
  }
  
  @Override
  public void entityRemoved(CrudEntity entity) {
    influented.remove(entity);
    influentedIMNS.remove(entity);
  }

  @Override
  public boolean isInfluenting() {
    return influented != null && !influented.isEmpty();
  }

  @Override
  public void update(Updator<CrudAction> updator) {
    updator.update(this);
  }
  
}
