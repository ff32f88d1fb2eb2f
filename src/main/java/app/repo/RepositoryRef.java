package app.repo;

/**
 * What a RepositoryImpl reads from.
 */
public interface RepositoryRef {
}
