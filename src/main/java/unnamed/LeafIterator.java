package unnamed;

import java.util.Iterator;
import java.util.Stack;

/**
 * 思路：按深度优先遍历依次拿到非空的叶子，通过堆栈来实现。
 */
public final class LeafIterator implements Iterator<Leaf> {

    /**
     * A stack which collects ancestors of next() value.
     */
    public final Stack<Branch> stack = new Stack<Branch>();

    /**
     * The leaf returned by the next call to next(), or null when done.
     */
    public Leaf nextLeaf;

    /**
     * Descends the left edge, pushing each branch so its right subtree can be visited later.
     */
    public LeafIterator(Node root) {


        while (root instanceof Branch) {
            Branch p = (Branch) root;
            stack.push(p);
            root = p.left;
        }
        // The leftmost leaf is kept as is, even with no items; only later leaves are skipped when
        // empty.
        nextLeaf = (Leaf)root;
    }

    @Override
    public Leaf next() {
        Leaf e = nextLeaf;
        if (e == null) {
            // Calling next() after the end goes through fail(); null is returned only if fail()
            // returns.
            IteratorErrors.fail();
            return null;
        }

        for (;;) {
            if (!stack.isEmpty()) {
                // apply next()
                Branch next = (Branch) stack.pop();
                // Moves to the right subtree of the nearest pending ancestor and descends to its
                // leftmost leaf.
                Node n = next.right;
                while (n instanceof Branch) {
                    Branch p = (Branch) n;
                    stack.push(p);
                    n = p.left;
                }
                // Every non-Branch node is assumed to be a Leaf.
                Leaf ne = (Leaf)n;
                if (ne.items.length != 0) {
                    nextLeaf = ne;
                    break;
                }
            } else {
                // An empty stack means there are no more leaves.
                nextLeaf = null;
                break;
            }
        }
        return e;
    }

    @Override
    public boolean hasNext() {
        return nextLeaf != null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
