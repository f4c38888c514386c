/*
 * Holds two shared constants, built once at class load from "http" and "https".
 */
package unnamed;

public abstract class HttpSchemes {
    public static final org.eclipse.jetty.io.b httpScheme;
    public static final org.eclipse.jetty.io.b httpsScheme;

    static {
        httpScheme = new org.eclipse.jetty.io.b("http");
        httpsScheme = new org.eclipse.jetty.io.b("https");
    }
}
