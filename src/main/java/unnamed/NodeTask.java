/*
 * Runs one of two updates on a LinkedMap for a single node, picked by mode. Mode 0 adds one to
 * weightedSize and, if the node's state is alive, appends the node to the access deque and calls
 * evict. Any other mode unlinks the node from the deque when it is present and then marks it dead.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class NodeTask implements Runnable {
   public final int mode;
   public final LinkedMap queue;
   public final LinkNode node;

   public NodeTask(LinkedMap map, LinkNode node, int mode) {
      this.mode = mode;
      this.queue = map;
      this.node = node;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      LinkNode node = this.node;
      LinkedMap map = this.queue;
      switch(mode) {
      case 0:
         AtomicLong weightedSize = map.weightedSize;
         weightedSize.lazySet(weightedSize.get() + 1L);
         if(((NodeState)node.get()).isAlive()) {
            map.deque.add(node);
            map.evict();
         }
         break;
      default:
         AccessDeque deque = map.deque;
         if(deque.contains(node)) {
            // Unlinking: a null next makes previous the new head, a null previous makes next the
            // new tail, and the node's own links are cleared.
            LinkNode next = node.next;
            LinkNode previous = node.previous;
            if(next == null) {
               deque.head = previous;
            } else {
               next.previous = previous;
               node.next = null;
            }

            if(previous == null) {
               deque.tail = next;
            } else {
               previous.next = next;
               node.previous = null;
            }
         }

         map.makeDead(node);
      }

   }
}
