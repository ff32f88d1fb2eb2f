package app.flow;

public final class CombinedFlow implements h2.e_2 {
    public final h2.e_2[] flows;

    public CombinedFlow(h2.e_2[] flows) {
        this.flows = flows;
    }

    @Override
    public final Object a(h2.f_2 collector, Q1.g_2 continuation) {
        h2.e_2[] flowArray = this.flows;
        FlowArrayFactory arrayFactory = new FlowArrayFactory(0, flowArray);
        CombineTransform transform = new CombineTransform(3, null);
        i2.e_2 combineBlock = new i2.e_2(flowArray, arrayFactory, transform, collector, null);
        i2.f_2 scope = new i2.f_2(continuation.j, continuation);
        Object result = com.bumptech.glide.d.P(scope, scope, combineBlock);
        // COROUTINE_SUSPENDED passes through. Any other result is replaced by L1.h.a, so the
        // block's own value is dropped.
        return result == P1.a_2.COROUTINE_SUSPENDED ? result : L1.h.a;
    }
}
