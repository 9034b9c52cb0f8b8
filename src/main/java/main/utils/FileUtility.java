/*
 * Each method turns an IOException into the project's own checked exception, with a localized
 * caption and the original exception's text.
 */
package main.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import locale.LocaleFactory;

import main.exceptions.FileReadingException;
import main.exceptions.FileWritingException;

/**
 * Reads and writes whole text files in UTF-8.
 */
public class FileUtility {

    public static String getStringFromFile(File file) throws FileReadingException {
        try {
            // All bytes are read at once and decoded as UTF-8; malformed bytes are replaced rather
            // than rejected.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new FileReadingException(LocaleFactory.getCaption("exception_file_reading"), ex.toString());
        }
    }

    public static void writeStringToFile(File file, String content) throws FileWritingException {
        try {
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new FileWritingException(LocaleFactory.getCaption("exception_file_writing"), ex.toString());
        }
    }
}
