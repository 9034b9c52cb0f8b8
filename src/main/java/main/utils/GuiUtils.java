package main.utils;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GuiUtils {

    /**
     * A chooser showing the files with the given extension, with the given file selected when it
     * is not null.
     */
    public static JFileChooser getJFileChooserWithNameExtensionFilterAndPredefinedFile(String description, String extension, File file) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
        if (file != null) {
            chooser.setSelectedFile(file);
        }
        return chooser;
    }

    public static void addJMenuItemWithListener(JPopupMenu popup, JMenuItem item, ActionListener listener) {
        item.addActionListener(listener);
        popup.add(item);
    }
}
