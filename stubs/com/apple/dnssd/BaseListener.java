// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

/**
 * What every DNS-SD callback interface shares.
 */
public interface BaseListener {

    void operationFailed(DNSSDService service, int errorCode);
}
