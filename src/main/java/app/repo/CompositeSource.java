/*
 * Holds four resolvers, two sources and a callback, set once in the constructor; these are the
 * seven parts CompositeParams keeps as untyped fields, typed here.
 */
package app.repo;

import app.model.MeLoadCallback;
import app.resolve.Resolver;

public class CompositeSource {
    public final Resolver resolver;
    public final Resolver secondResolver;
    public final Resolver thirdResolver;
    public final Resolver fourthResolver;
    public final Source source;
    public final Source secondSource;
    /**
     * This is app.model's MeLoadCallback, a Uri holder, not the JSON reply callback in
     * app.callback.
     */
    public final MeLoadCallback callback;

    public CompositeSource(Resolver resolver, Resolver secondResolver, Resolver thirdResolver,
            Resolver fourthResolver, Source source, Source secondSource, MeLoadCallback callback) {
        this.resolver = resolver;
        this.secondResolver = secondResolver;
        this.thirdResolver = thirdResolver;
        this.fourthResolver = fourthResolver;
        this.source = source;
        this.secondSource = secondSource;
        this.callback = callback;
    }
}
