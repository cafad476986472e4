package app.common.web;

/**
 * Addresses the browser offers.
 */
public class Urls {

    /** What the custom homepage input starts with. */
    public static final String DEFAULT_HOME = "https://";
}
