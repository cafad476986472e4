package app.spec;

/**
 * A parsed filter rule.
 */
public interface Rule {
}
