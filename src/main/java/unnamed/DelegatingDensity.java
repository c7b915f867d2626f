/*
 * Implements vk3 by answering each method it overrides with the same call on the wrapped bk5
 * delegate, passing the arguments through and returning the delegate's result unchanged. At
 * construction it also obtains a qa3 from the parent's b.c(), calls bm2.a() and allocates an nq3.
 */
package unnamed;

import java.util.Map;

public final class DelegatingDensity implements vk3 {
    public final w93 parent;
    /**
     * Receives every overridden call, so each value this class returns comes from this object.
     */
    public final bk5 delegate;
    public final qa3 cache;
    public final nq3 buffer;

    public DelegatingDensity(w93 parent, bk5 delegate) {
        this.parent = parent;
        this.delegate = delegate;
        // The cast throws ClassCastException during construction if parent.b.c() returns something
        // other than a qa3.
        this.cache = (qa3) parent.b.c();
        bm2.a();
        this.buffer = new nq3();
    }

    @Override
    public final float b() {
        return this.delegate.b();
    }

    @Override
    public final float S() {
        return this.delegate.S();
    }

    @Override
    public final long I(float f) {
        return this.delegate.I(f);
    }

    @Override
    public final long p(float f) {
        return this.delegate.p(f);
    }

    @Override
    public final float w(long j) {
        return this.delegate.w(j);
    }

    @Override
    public final int l0(float f) {
        return this.delegate.l0(f);
    }

    @Override
    public final u63 getLayoutDirection() {
        return this.delegate.getLayoutDirection();
    }

    @Override
    public final boolean U() {
        return this.delegate.U();
    }

    /**
     * Width, height, map and invokable reach the delegate in the same order they arrive.
     */
    @Override
    public final uk3 Y(int i, int i2, Map map, Invokable invokable) {
        return this.delegate.Y(i, i2, map, invokable);
    }

    @Override
    public final float Z(float f) {
        return this.delegate.Z(f);
    }

    @Override
    public final float L(int i) {
        return this.delegate.L(i);
    }

    /**
     * Unlike Y, this overload also carries placementBlock, which is forwarded in its own position
     * ahead of the final invokable.
     */
    @Override
    public final uk3 t(int i, int i2, Map map, Invokable placementBlock, Invokable invokable) {
        return this.delegate.t(i, i2, map, placementBlock, invokable);
    }

    @Override
    public final float s0(long j) {
        return this.delegate.s0(j);
    }

    @Override
    public final float O(float f) {
        return this.delegate.O(f);
    }

    @Override
    public final long q(long j) {
        return this.delegate.q(j);
    }

    @Override
    public final long q0(long j) {
        return this.delegate.q0(j);
    }
}
