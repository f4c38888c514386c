// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

public interface QueryListener extends BaseListener {

    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl);
}
