package app.resolve;

/**
 * Runs the work of a CompositeSource.
 */
public interface Resolver {
}
