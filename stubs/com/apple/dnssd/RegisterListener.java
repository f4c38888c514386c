// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

public interface RegisterListener extends BaseListener {

    void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);
}
