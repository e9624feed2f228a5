/*
 * Builds one LinkMovementMethod subclass lazily and hands that same object to every text view that
 * asks for it.
 */
package app.database;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * One shared movement method that makes the links in the commentary text clickable.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }
}
