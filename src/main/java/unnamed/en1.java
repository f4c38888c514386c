/*
 * Abstract dn1 subclass whose e method resolves next.c from next.a, then routes next to the
 * context based on whether a value was found; f passes next on to context.r0, and b returns null.
 */
package unnamed;

public abstract class en1 extends dn1 {

    public final xm1 a;
    public final yg b;

    public en1(xm1 typeResolver, yg valueParser) {
        this.a = typeResolver;
        this.b = valueParser;
    }

    @Override
    public ku1 e(dg0 context, ku1 next) {
        // A value already in next.c skips both lookups; otherwise next.b decides whether the
        // two-argument d or the one-argument c is used.
        if (next.c == null) {
            Object rawValue = next.a;
            if (next.b != null) {
                next.c = this.a.d(rawValue, next.b);
            } else {
                next.c = this.a.c(rawValue);
            }
        }

        // Checked again because the lookup itself may return null; then next.g is cleared and only
        // START_OBJECT or START_ARRAY tokens report next.a to the context.
        if (next.c == null) {
            next.g = false;
            if (next.f == hi0.START_OBJECT) {
                context.k0(next.a);
            } else if (next.f == hi0.START_ARRAY) {
                context.h0(next.a);
            }
        } else {
            context.q0(next);
        }

        return next;
    }

    @Override
    public ku1 f(dg0 context, ku1 next) {
        if (next != null) {
            context.r0(next);
        } else {
            switch (next.f) {
                case START_OBJECT:
                    context.N();
                    break;
                case START_ARRAY:
                    context.L();
                    break;
            }
        }


        return next;
    }

    @Override
    public String b() {
        return null;
    }
}
