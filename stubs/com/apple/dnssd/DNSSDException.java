// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

/**
 * Thrown when a DNS-SD operation cannot be started, here when no JmDNS instance can be opened.
 */
public class DNSSDException extends Exception {

    DNSSDException(String message, Throwable cause) {
        super(message, cause);
    }
}
