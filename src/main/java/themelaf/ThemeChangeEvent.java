package themelaf;

import java.util.EventObject;

/**
 * Sent to every ThemeChangeListener after a theme has been installed. The source is the theme.
 */
public class ThemeChangeEvent extends EventObject {

    public ThemeChangeEvent(Object source) {
        super(source);
    }
}
