package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers for joining, normalising, percent-decoding and percent-encoding URI paths.
 */
public abstract class UriCodec implements Cloneable {

    /**
     * Charset for the bytes behind %XX escapes. It can be overridden by the system property and
     * defaults to UTF-8.
     */
    public static final String CHARSET = System.getProperty("org.eclipse.jetty.util.URI.charset", "UTF-8");

    /**
     * Appends path2 to path1 before any ';' or '?' part of path1, with exactly one '/' at the
     * join. For example, "/a;x" and "b" give "/a/b;x". An empty or null side yields the other one.
     */
    public static String resolvePath(String path1, String path2) {
        if (path1 == null || path1.length() == 0) {
            if (path1 != null && path2 == null)
                return path1;
            return path2;
        }
        if (path2 == null || path2.length() == 0)
            return path1;
        // A ';' takes precedence, and '?' is searched for only when there is no ';'.
        int i = path1.indexOf(';');
        if (i < 0)
            i = path1.indexOf('?');
        // When path1 starts with ';' or '?', path2 is put in front of it whole.
        if (i == 0)
            return path2 + path1;
        if (i < 0)
            i = path1.length();
        StringBuilder stringbuilder = new StringBuilder(path1.length() + path2.length() + 2);
        stringbuilder.append(path1);
        // Two slashes meeting at the join collapse to one, so "/a/" and "/b" give "/a/b".
        if (stringbuilder.charAt(i - 1) == '/') {
            if (path2.startsWith("/")) {
                stringbuilder.deleteCharAt(i - 1);
                stringbuilder.insert(i - 1, path2);
            } else {
                stringbuilder.insert(i, path2);
            }
        } else if (path2.startsWith("/")) {
            stringbuilder.insert(i, path2);
        } else {
            stringbuilder.insert(i, '/');
            stringbuilder.insert(i + 1, path2);
        }
        return stringbuilder.toString();
    }

    /**
     * Removes "." and ".." segments. For example, "/a/b/../c" gives "/a/c" and "/a/." gives "/a/".
     * It returns null when a ".." climbs above the first segment, as with "/..".
     */
    public static String normalize(final String url)
    {
        int end, start, prev, delStart = -1, delEnd = -1, dots = 0;

        if (url == null || url.length() == 0)
            return url;

        end = url.length();
        start = url.lastIndexOf('/', end);

        // The first pass only scans segments right to left, looking for the rightmost "." or ".."
        // segment. Nothing is copied until one is found.
        out:
        while (end > 0)
        {
            switch (end - start)
            {
                case 2: // .
                    if (url.charAt(start + 1) != '.')
                        break;
                    break out;
                case 3: // ..
                    if (url.charAt(start + 1) != '.' || url.charAt(start + 2) != '.')
                        break;
                    break out;
            }

            end = start;
            start = url.lastIndexOf('/', start - 1);
        }


        if (start >= end)
            return url;

        // The second pass edits from that segment leftwards. delStart and delEnd hold a pending
        // range to delete, and dots counts the ".." segments still waiting to consume an earlier
        // segment.
        StringBuilder buf = new StringBuilder(url);
        while (end > 0)
        {
            switch (end - start)
            {
                case 2: // .
                    if (buf.charAt(start + 1) != '.')
                    {
                        if (dots > 0 && --dots == 0)
                        {
                            if (start >= 0)
                                delStart = start;
                            else
                                delStart = 0;
                            if (delStart > 0 && delEnd == buf.length() && buf.charAt(delEnd - 1) == '.')
                                ++delStart;
                        }
                        break;
                    }

                    // a leading "." followed by "//" is kept
                    if (start < 0 && buf.length() > 2 && buf.charAt(1) == '/' && buf.charAt(2) == '/')
                        break;
                    if (delEnd < 0)
                        delEnd = end;
                    // When a "." is the last segment, the preceding slash is kept, so a trailing
                    // "/" survives.
                    if (start >= 0 && (start != 0 || buf.charAt(start) != '/'))
                    {
                        delStart = end == buf.length() ? start + 1 : start;
                        prev = start - 1;
                        while (prev >= 0 && buf.charAt(prev) != '/')
                            --prev;
                        end = start;
                        start = prev;
                        continue;
                    }
                    if (delEnd < buf.length() && buf.charAt(delEnd) == '/')
                        ++delEnd;
                    delStart = start + 1;
                    break;

                case 3: // ..
                    if (buf.charAt(start + 1) != '.' || buf.charAt(start + 2) != '.')
                    {
                        if (dots > 0 && --dots == 0)
                        {
                            if (start >= 0)
                                delStart = start;
                            else
                                delStart = 0;
                            if (delStart > 0 && delEnd == buf.length() && buf.charAt(delEnd - 1) == '.')
                                ++delStart;
                        }
                        break;
                    }

                    // 이곳은 폴더 단계전으로 돌아감
                    if (delEnd < 0)
                        delEnd = end;
                    // Each ".." raises dots. The next ordinary segment lowers it, and when it
                    // reaches 0 that segment and the ".." run are deleted together.
                    ++dots;
                    prev = start - 1;
                    while (prev >= 0 && buf.charAt(prev) != '/')
                        --prev;
                    delStart = start;
                    start = prev;
                    end = delStart;
                    continue;

                default: 
                    if (dots > 0 && --dots == 0)
                    {
                        if (start >= 0)
                            delStart = start;
                        else
                            delStart = 0;
                        if (delEnd == buf.length() && buf.charAt(delEnd - 1) == '.')
                            ++delStart;
                    }
            }

            if (dots <= 0 && delStart >= 0 && delEnd >= delStart)
            {
                buf.delete(delStart, delEnd);

                if (dots > 0)
                {
                    delEnd = end;
                    delStart = -1;
                } else
                {
                    delEnd = -1;
                    delStart = -1;
                }
            }

            prev = start - 1;
            while (prev >= 0 && buf.charAt(prev) != '/')
                --prev;
            end = start;
            start = prev;
        }

        // A ".." with no segment left to consume means the path rises above its start.
        if (dots > 0)
            return null;

        // Flushes a range still pending at the leftmost segment.
        if (delEnd >= 0)
            buf.delete(delStart, delEnd);

        return buf.toString();
    }

    /**
     * Percent-decodes a string. Consecutive %XX bytes are decoded together in CHARSET, so with
     * UTF-8, "a%C3%A9b" gives "a" + U+00E9 + "b". A '%' without two following characters stays
     * literal, and everything from the first ';' on is dropped.
     */
    public static String decode(String string) {
        if (string == null)
            return null;

        int len = string.length();
        char[] chars = null;
        byte[] bytes = null;
        int charCnt = 0;
        int byteCnt = 0;
        char charAt;
        int charIdx;
        for (charIdx = 0; charIdx < len; charIdx++) {
            charAt = string.charAt(charIdx);
            if (charAt == '%' && charIdx + 2 < len) {
                if (chars == null) {
                    chars = new char[len];
                    bytes = new byte[len];
                    // Copies the plain prefix seen so far, which charCnt already counts.
                    string.getChars(0, charIdx, chars, 0);
                }
                bytes[byteCnt++] = (byte) (HexCodec.parseHex(string, charIdx + 1, 2) & 255);
                charIdx += 2;
                continue;
            }
            if (charAt == ';') {
                // everything from the first ';' on is dropped
                if (chars == null) {
                    chars = new char[len];
                    string.getChars(0, charIdx, chars, 0);
                }
                break;
            }
            // Until the first escape, plain characters are only counted, not copied.
            if (bytes == null) {
                charCnt++;
                continue;
            }
            // A plain character ends a run of escaped bytes, so the run is decoded first.
            if (byteCnt > 0) {
                String sn;
                try {
                    sn = new String(bytes, 0, byteCnt, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    sn = new String(bytes, 0, byteCnt);
                }
                sn.getChars(0, sn.length(), chars, charCnt);
                charCnt +=sn.length();
                byteCnt = 0;
            }

            chars[charCnt++] = charAt;
        }
            
        // Without an escape or ';', the input instance itself is returned.
        if (chars == null)
            return string;
        
        if (byteCnt > 0) {
            String sn;
            try {
                sn = new String(bytes, 0, byteCnt, CHARSET);
            } catch (UnsupportedEncodingException e) {
                sn = new String(bytes, 0, byteCnt);
            }
            sn.getChars(0, sn.length(), chars, charCnt);
            charCnt +=sn.length();
        }
        return new String(chars, 0, charCnt);
    }

    /**
     * Escapes space, %, ', ", #, ;, <, > and ?. For example, "a b?" gives "a%20b%3F". It returns
     * the input instance when none of these and no non-ASCII character occur. url must not be
     * null.
     */
    public static String encode(final String url) {
        if (url.length() == 0)
            return url;

        StringBuilder sb=null;
        byte[] bytes=null;
        
        encode:
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            switch (c) {
                case ' ':
                case '%':
                case '\'':
                case '"':
                case '#':
                case ';':
                case '<':
                case '>':
                case '?':
                    sb = new StringBuilder(url.length() * 2);
                    break encode;
                default:
            }
            if (c > 127) {
                try {
                    bytes = url.getBytes(CHARSET);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                sb = new StringBuilder(url.length() * 2);
                break;
            }
        }

        if (sb == null)
            return url;

        synchronized (sb) {
            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    byte b = bytes[i];
                    switch (b) {
                        case ' ':
                            sb.append("%20");
                            break;
                        case '%':
                            sb.append("%25");
                            break;
                        case '\'':
                            sb.append("%27");
                            break;
                        case '"':
                            sb.append("%22");
                            break;
                        case '#':
                            sb.append("%23");
                            break;
                        case ';':
                            sb.append("%3B");
                            break;
                        case '<':
                            sb.append("%3C");
                            break;
                        case '>':
                            sb.append("%3E");
                            break;
                        case '?':
                            sb.append("%3F");
                            break;
                        default:
                            // Bytes of 0x80 and above are negative as a Java byte.
                            if (b < 0) {
                                sb.append('%');
                                HexCodec.appendHex(b, sb);
                            } else {
                                sb.append((char) b);
                            }
                            break;
                    }
                }
            } else {
                for (int i = 0; i < url.length(); i++) {
                    char c = url.charAt(i);
                    switch (c) {
                        case ' ':
                            sb.append("%20");
                            break;
                        case '%':
                            sb.append("%25");
                            break;
                        case '\'':
                            sb.append("%27");
                            break;
                        case '"':
                            sb.append("%22");
                            break;
                        case '#':
                            sb.append("%23");
                            break;
                        case ';':
                            sb.append("%3B");
                            break;
                        case '<':
                            sb.append("%3C");
                            break;
                        case '>':
                            sb.append("%3E");
                            break;
                        case '?':
                            sb.append("%3F");
                            break;
                        default:
                            sb.append(c);
                            break;
                    }
                }
            }
        }
        return sb.toString();
    }
}
