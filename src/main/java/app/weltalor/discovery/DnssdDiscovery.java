package app.weltalor.discovery;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.DNSSDService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * All DNS-SD discoveries share one embedded daemon. It starts with the first active search and is
 * told to exit when the last one stops.
 */
public abstract class DnssdDiscovery extends BaseDiscovery implements DNSSDEmbedded.Listener, BrowseListener {

  //Used during discovery
  public static final Semaphore searchLock = new Semaphore(1);
  /**
   * Also the monitor that serializes start and stop across all DNS-SD discoveries.
   */
  public static final List<DnssdDiscovery> activeSearches = Collections.synchronizedList(new ArrayList<DnssdDiscovery>());
  public DNSSDService browseService = null;
  public CountDownLatch searchLatch;

  public abstract String getServiceType();

  @Override
  public void startDiscovery() throws InterruptedException {
    synchronized (activeSearches) {
      if (activeSearches.isEmpty()) {
        try {
          // searchLock stays held while the embedded daemon runs, and onEnd or onError releases
          // it.
          if (searchLock.tryAcquire()) {
            searchLatch = new CountDownLatch(1);
            DNSSDEmbedded.init(this);
            Thread.sleep(200); //wait a bit
          }
        } catch (Throwable e) {
          searchLock.release();
          throw e;
        }
        // Waits for onStart, onEnd or onError while activeSearches is still locked.
        searchLatch.await();
        Thread.sleep(500); //wait a bit
      }
      if (!activeSearches.contains(this)) {
        try {
          getServiceType();
          browseService = DNSSD.browse(getServiceType(), this);
        } catch (Throwable e) {
          //dont care
        }
        activeSearches.add(this);
      }
    }
  }


  @Override
  public void stopDiscovery(boolean thorough) {
    synchronized (activeSearches) {
      if (activeSearches.contains(this)) {
        getServiceType();
        if (browseService != null) {
          browseService.stop();
        }
        activeSearches.remove(this);
      }
      if (activeSearches.isEmpty()) {
        try {
          //keep exiting the embedded daemon until its lock is free
          do {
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

}
