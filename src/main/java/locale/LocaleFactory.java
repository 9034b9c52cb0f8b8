package locale;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Captions of the user interface, from the bundle locale/captions.
 */
public class LocaleFactory {

    private static final ResourceBundle captions = ResourceBundle.getBundle("locale.captions");

    /**
     * A key without a caption is returned as it is.
     */
    public static String getCaption(String key) {
        try {
            return captions.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
}
