package app.flow;

/**
 * Maps an item to the simple name of its runtime class.
 */
public final class SimpleNameFunction extends X1.h implements W1.l_2 {
    public static final SimpleNameFunction INSTANCE = new SimpleNameFunction(1);

    public SimpleNameFunction(int i) {
        super(i);
    }

    @Override
    public final Object h(Object obj) {
        C0.e_2 item = (C0.e_2) obj;
        return item.getClass().getSimpleName();
    }
}
