package main.exceptions;

/**
 * Exception carrying a title and a message that can be shown to the user in a dialog.
 */
public class ShowableException extends Exception {

    private final String title;

    public ShowableException(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
