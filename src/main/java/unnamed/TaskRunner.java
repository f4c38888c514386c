/*
 * Runnable that performs one of two tasks, chosen by mode. Mode 0 starts a non-blocking socket
 * connect for a request that is not cancelled: it opens a channel, registers it with the owner's
 * selector, attaches the request to the key and begins connecting. Any IOException along the way
 * undoes those steps and fails the request. Every other mode refreshes a popup item's view while
 * the popup's dispatching flag is raised, then has the menu model act on the item if it is enabled
 * and has a submenu.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelector;

public final class TaskRunner implements Runnable {
   public final int mode;
   public final Object owner;
   public final Object target;
   public final Object payload;
   public final Object extra;

   public TaskRunner(Object owner, Object target, Object payload, Object extra, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.target = target;
      this.payload = payload;
      this.extra = extra;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            ConnectRequest request = (ConnectRequest)this.target;
            if (!request.isCancelled()) {
               request.connection = (Connection)this.payload;
               SelectionKey key = null;
               SocketChannel channel;
               IOException error;
               // Each failure breaks out with the error and whatever channel or key exists so far,
               // so the cleanup below releases only what was created.
               attempt: {
                  try {
                     channel = SocketChannel.open();
                     request.channel = channel;
                  } catch (IOException e) {
                     error = e;
                     channel = null;
                     break attempt;
                  }

                  try {
                     channel.configureBlocking(false);
                     // The channel must be non-blocking before register, or registration throws.
                     // Interest 8 is OP_CONNECT, so the selector reports when the connect
                     // completes or fails.
                     key = channel.register((AbstractSelector)((ConnectScheduler)this.owner).owner.selector, 8);
                  } catch (IOException e) {
                     error = e;
                     key = null;
                     break attempt;
                  }

                  try {
                     key.attach(request);
                     channel.connect((InetSocketAddress)this.extra);
                     // Success returns here; completion is left to the selector, which finds the
                     // request attached to the key.
                     return;
                  } catch (IOException e) {
                     error = e;
                  }
               }

               // The key is cancelled before the channel is closed, and then the request is failed
               // with the caught error.
               if (key != null) {
                  key.cancel();
               }

               BaseState.closeQuietly(channel);
               request.fail(error, null);
            }
            break;
         default:
            CascadingPopup popup = (CascadingPopup)((SubMenuCallback)this.owner).presenter;
            PopupMenuItem item = (PopupMenuItem)this.payload;
            MenuItemHolder holder = (MenuItemHolder)this.target;
            if (holder != null) {
               // isDispatching is raised only for the duration of the view update and lowered
               // right after it.
               popup.isDispatching = true;
               holder.view.onUpdate(false);
               popup.isDispatching = false;
            }

            if (item.isEnabled() && item.hasSubMenu()) {
               ((PopupMenuModel)this.extra).performItemAction(item, null, 4);
            }
      }
   }
}
