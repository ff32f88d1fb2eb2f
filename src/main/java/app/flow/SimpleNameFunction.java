/*
 * Maps any object to its runtime class's simple name as a shared one-argument function; a null
 * item throws NullPointerException.
 */
package app.flow;

public final class SimpleNameFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final SimpleNameFunction INSTANCE = new SimpleNameFunction(1);

    public SimpleNameFunction(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object item) {
        return item.getClass().getSimpleName();
    }
}
