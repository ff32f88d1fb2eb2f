package app.params;

/**
 * What a CompositeSource is built from: four resolvers, two sources and a callback.
 */
public class CompositeParams {
    public Object resolver;
    public Object secondResolver;
    public Object thirdResolver;
    public Object fourthResolver;
    public Object source;
    public Object secondSource;
    public Object callback;
}
