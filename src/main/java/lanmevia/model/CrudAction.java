/*
 * Contract of one matrix cell: flags keyed by mark characters, a parallel IMNS flag set, and two
 * lists of influenced entities.
 */
package lanmevia.model;

import java.util.List;
import java.util.Map;

public interface CrudAction extends CrudElement {

  /**
   * Each code indexes marks, so CREATE maps to 'C' and INFLUENCE to 'I'. ActionCell stores flags
   * only for codes 0 to 4, because INFLUENCE comes from the influence lists.
   */
  public final static int CREATE = 0;
  public final static int READ = 1;
  public final static int UPDATE = 2;
  public final static int DELETE = 3;
  public final static int BEST_READ = 4;
  public final static int INFLUENCE = 5;
    
  public final static Character[] marks =
      {'C', 'R', 'U', 'D', 'B', 'I'};

  public void setFlags(Map<Character, Boolean> flags);

  public void setFlagsIMNS(Map<Character, Boolean> flagsIMNS);
  
  public Map<Character, Boolean> getFlags();
  
  public Map<Character, Boolean> getFlagsIMNS();
  
  public void setInfluented(List<CrudEntity> influented);

  public void setInfluentedIMNS(List<CrudEntity> influentedIMNS);

  public List<CrudEntity> getInfluented();
  
  public List<CrudEntity> getInfluentedIMNS();
  
  /**
   * In ActionCell, true when the influenced list is non-null and has at least one entity.
   */
  public boolean isInfluenting();
  
}
