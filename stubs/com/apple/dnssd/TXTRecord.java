// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

import java.nio.charset.StandardCharsets;

/**
 * A DNS TXT record in its wire form (RFC 6763 section 6): a run of strings, each one length byte
 * followed by "key=value", "key=" or just "key". Keys compare case-insensitively.
 */
public class TXTRecord {

    private byte[] raw;

    /**
     * An empty record.
     */
    public TXTRecord() {
        this(new byte[0]);
    }

    /**
     * A record over the given wire bytes, as a resolve delivers them.
     */
    TXTRecord(byte[] raw) {
        this.raw = raw == null ? new byte[0] : raw.clone();
    }

    /**
     * The wire bytes, at least one (empty) string long, as RFC 6763 asks for a published record.
     */
    byte[] getRawBytes() {
        return raw.length == 0 ? new byte[] {0} : raw.clone();
    }

    /**
     * Sets key=value (just the key when value is null), replacing the key's earlier string.
     */
    public void set(String key, String value) {
        int start = find(key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (start == -1) {
            out.write(raw, 0, raw.length);
        } else {
            int end = start + 1 + (raw[start] & 0xff);
            out.write(raw, 0, start);
            out.write(raw, end, raw.length - end);
        }
        byte[] entry = (value == null ? key : key + "=" + value).getBytes(StandardCharsets.UTF_8);
        if (entry.length > 255) {
            throw new IllegalArgumentException("TXT string longer than 255 bytes: " + key);
        }
        out.write(entry.length);
        out.write(entry, 0, entry.length);
        raw = out.toByteArray();
    }

    /**
     * Whether the record holds the key, with or without a value.
     */
    public boolean contains(String key) {
        return find(key) != -1;
    }

    /**
     * The key's value as UTF-8 text; null when the key is absent or has no "=".
     */
    public String getValueAsString(String key) {
        int start = find(key);
        if (start == -1) {
            return null;
        }
        int end = start + 1 + (raw[start] & 0xff);
        int eq = start + 1;
        while (eq < end && raw[eq] != '=') {
            eq++;
        }
        if (eq == end) {
            return null;
        }
        return new String(raw, eq + 1, end - eq - 1, StandardCharsets.UTF_8);
    }

    /**
     * The offset of the length byte of the first string whose key is the given one, or -1.
     */
    private int find(String key) {
        byte[] wanted = key.getBytes(StandardCharsets.UTF_8);
        int pos = 0;
        while (pos < raw.length) {
            int end = pos + 1 + (raw[pos] & 0xff);
            if (end > raw.length) {
                break; // a truncated string ends the record
            }
            int keyEnd = pos + 1;
            while (keyEnd < end && raw[keyEnd] != '=') {
                keyEnd++;
            }
            if (keyEnd > pos + 1 && keyEnd - pos - 1 == wanted.length) {
                boolean same = true;
                for (int i = 0; i < wanted.length && same; i++) {
                    same = Character.toLowerCase((char) (raw[pos + 1 + i] & 0xff)) == Character.toLowerCase((char) (wanted[i] & 0xff));
                }
                if (same) {
                    return pos;
                }
            }
            pos = end;
        }
        return -1;
    }
}
