/*
 * Shares one embedded DNS-SD daemon among all DNS-SD discoveries. When none is active, the
 * discovery that starts takes the static semaphore, initializes the daemon with itself as
 * listener, and waits on a latch that onStart, onEnd or onError counts down. Each discovery then
 * opens one browse per service type and joins activeSearches. Stopping closes its browses, and
 * once none remain active the daemon is told to exit until onEnd or onError frees the semaphore.
 */
package app.weltalor.discovery;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.ResolveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public abstract class DnssdDiscovery extends BaseDiscovery implements DNSSDEmbedded.Listener, BrowseListener, ResolveListener {

  //Used during discovery
  public static final Semaphore searchLock = new Semaphore(1);
  /**
   * Also the monitor for start and stop, so daemon startup and shutdown never interleave across
   * subclasses.
   */
  public static final List<DnssdDiscovery> activeSearches = Collections.synchronizedList(new ArrayList<DnssdDiscovery>());
  public final List<DNSSDService> browseServices = new ArrayList<>();
  /**
   * Created by the instance that starts the daemon; the daemon callbacks count it down.
   */
  public CountDownLatch searchLatch;

  public abstract String[] serviceTypes();

  @Override
  public void startDiscovery() throws InterruptedException {
    synchronized (activeSearches) {
      if (activeSearches.isEmpty()) {
        try {
          if (searchLock.tryAcquire()) {
            searchLatch = new CountDownLatch(1);
            DNSSDEmbedded.init(this);
            Thread.sleep(200); //wait a bit
          }
        } catch (Throwable e) {
          searchLock.release();
          throw e;
        }
        searchLatch.await();
        Thread.sleep(500); //wait a bit
      }
      // A discovery that is already active opens no second set of browses.
      if (!activeSearches.contains(this)) {
        for (String serviceType : serviceTypes()) {
          try {
            browseServices.add(DNSSD.browse(serviceType, this));
          } catch (Throwable e) {
            //dont care
          }
        }
        activeSearches.add(this);
      }
    }
  }


  @Override
  public void stopDiscovery(boolean thorough) {
    synchronized (activeSearches) {
      if (activeSearches.contains(this)) {
        for (DNSSDService browseService : browseServices) {
          browseService.stop();
        }
        browseServices.clear();
        activeSearches.remove(this);
      }
      if (activeSearches.isEmpty()) {
        try {
          //keep exiting the embedded daemon until its lock is free
          do {
            // Succeeds only once onEnd or onError has freed the permit, and the permit is handed
            // back at once so a later start can take it; otherwise exit is sent again each second.
            if (searchLock.tryAcquire()) {
              searchLock.release();
              break;
            }
            DNSSDEmbedded.exit();
            Thread.sleep(1000);
          } while (true);
        } catch (InterruptedException e) {
          //ignore
        }
      }
    }
  }

  @Override
  public void onEnd() {
    DNSSDEmbedded.listener = null;
    searchLock.release();
    searchLatch.countDown();
  }

  @Override
  public void onError() {
    DNSSDEmbedded.listener = null;
    searchLock.release();
    searchLatch.countDown();
  }

  @Override
  public void onStart() {
    searchLatch.countDown();
  }

  /**
   * Looks up the IPv4 address (A record, class IN) of a resolved host; the listener gets the answer.
   */
  public final void resolveAddress(int ifIndex, String hostName, QueryListener listener) throws Exception {
    DNSSD.queryRecord(0, ifIndex, hostName, 1, 1, listener);
  }

  @Override
  public void operationFailed(DNSSDService service, int errorCode) {
    //ignore
  }

  @Override
  public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
    //ignore
  }
}
