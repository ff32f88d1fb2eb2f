/*
 * Pairs a repository reference with app.model's MeLoadCallback; both are set once in the
 * constructor.
 */
package app.repo;

import app.model.MeLoadCallback;

public class RepositoryImpl {
    public final RepositoryRef repository;
    public final MeLoadCallback callback;

    public RepositoryImpl(RepositoryRef repository, MeLoadCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }
}
