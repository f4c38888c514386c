// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

/**
 * A running DNS-SD operation (browse, resolve, query or registration).
 */
public interface DNSSDService {

    /**
     * Stops the operation; no more callbacks follow.
     */
    void stop();
}
