package unnamed;

import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;

import javax.net.ssl.X509TrustManager;

public final class LenientTrustManager implements X509TrustManager {
    public final int mode;

    public LenientTrustManager(int mode) {
        this.mode = mode;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) {
        switch (this.mode) {
            default: {
                break;
            }
            case 0: {
                break;
            }
        }
    }

    // Drops the key-usage critical extension from each certificate; no chain is rejected.
    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) {
        switch (this.mode) {
            case 0: {
                int length = certificates.length;
                for (int index = 0; index < length; ++index) {
                    X509Extension extension;
                    if ((extension = certificates[index]) == null || extension.getCriticalExtensionOIDs() == null) continue;
                    extension.getCriticalExtensionOIDs().remove("2.5.29.15");
                }
                return;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        switch (this.mode) {
            case 0: {
                return new X509Certificate[0];
            }
            default: {
                return new X509Certificate[0];
            }
        }
    }

    private final void checkChainFirst(X509Certificate[] certificates, String authType) {
    }

    private final void checkChainSecond(X509Certificate[] certificates, String authType) {
    }

    private final void checkChainThird(X509Certificate[] certificates, String authType) {
    }
}
