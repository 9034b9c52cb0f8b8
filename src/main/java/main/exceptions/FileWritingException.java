package main.exceptions;

public class FileWritingException extends ShowableException {

    public FileWritingException(String title, String message) {
        super(title, message);
    }
}
