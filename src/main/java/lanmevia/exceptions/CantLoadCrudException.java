package lanmevia.exceptions;

import main.exceptions.ShowableException;

/**
 * Thrown when a CRUD matrix cannot be read from an imported or loaded file.
 */
public class CantLoadCrudException extends ShowableException {

    public CantLoadCrudException(String title, String message) {
        super(title, message);
    }
}
