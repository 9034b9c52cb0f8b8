/*
 * Reads boolean switches for the confirmation dialogs from a properties file that is loaded on the
 * first call; each public getter passes its own key to get.
 */
package configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import main.utils.Log;

/**
 * Switches for the confirmation dialogs, read from configuration/configuration.properties on the
 * class path. A missing key asks for confirmation.
 */
public class ConfigurationFactory {

    /**
     * Null until the first get, then kept for the rest of the run; it stays empty when the file is
     * not on the class path.
     */
    private static Properties properties;

    private static boolean get(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = ConfigurationFactory.class.getResourceAsStream("configuration.properties")) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException ex) {
                Log.msg(ex);
            }
        }
        // parseBoolean gives true only for "true" in any letter case, so a key that is present
        // with any other value, even "yes", turns that confirmation off.
        return Boolean.parseBoolean(properties.getProperty(key, "true"));
    }

    public static boolean getConfirmGraphContentDelete() {
        return get("confirm_graph_content_delete");
    }

    public static boolean getConfirmGraphItemDelete() {
        return get("confirm_graph_item_delete");
    }

    public static boolean getConfirmProjectClose() {
        return get("confirm_project_close");
    }

    public static boolean getConfirmGraphDelete() {
        return get("confirm_graph_delete");
    }

    public static boolean getConfirmTestCasesDelete() {
        return get("confirm_test_cases_delete");
    }
}
