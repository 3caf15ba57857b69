package JMConstants;

/**
 * Shared constants of the JM widgets.
 */
public final class Constants_2 {

    /**
     * Built-in renderer styles a JMProgressBar track can be set to.
     */
    public enum DEFAULTRENDERERS {
        JavT
    }

    private Constants_2() {
    }
}
