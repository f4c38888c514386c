// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

/**
 * A published service; stop() withdraws it.
 */
public interface DNSSDRegistration extends DNSSDService {
}
