package main.exceptions;

public class FileReadingException extends ShowableException {

    public FileReadingException(String title, String message) {
        super(title, message);
    }
}
