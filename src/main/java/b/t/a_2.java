/*
 * Constructor calls s0(1), then passes c_2(2), b_2 and c_2(1) to q0 in that order.
 */
package b.t;

public class a_2 extends n {
    public a_2() {
        s0(1);
        q0(new b.t.c_2(2));
        q0(new b.t.b_2());
        q0(new b.t.c_2(1));
    }
}
