package app.repo;

/**
 * A listener a CompositeSource reports to.
 */
public interface Source {
}
