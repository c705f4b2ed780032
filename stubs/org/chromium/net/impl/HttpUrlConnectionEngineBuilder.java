// Part of the stand-in for Cronet's Java engine (see JavaCronetProvider): the engine builder. Caching,
// QUIC, pinning and the other native options have no effect on this engine.
package org.chromium.net.impl;

import android.content.Context;
import android.os.Build;
import java.util.Date;
import java.util.Set;
import org.chromium.net.ApiVersion;
import org.chromium.net.CronetEngine;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ICronetEngineBuilder;

final class HttpUrlConnectionEngineBuilder extends ICronetEngineBuilder {
    private final Context context;
    private String userAgent;

    HttpUrlConnectionEngineBuilder(Context context) {
        this.context = context;
    }

    @Override
    public ICronetEngineBuilder addPublicKeyPins(String hostName, Set<byte[]> pinsSha256, boolean includeSubdomains, Date expirationDate) {
        return this;
    }

    @Override
    public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableHttp2(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableQuic(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableSdch(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder setExperimentalOptions(String options) {
        return this;
    }

    @Override
    public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) {
        return this;
    }

    /**
     * The path is kept nowhere and never checked, while Cronet's builder rejects a path that is
     * not an existing directory, and its enableHttpCache requires such a path for a disk cache.
     */
    @Override
    public ICronetEngineBuilder setStoragePath(String value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public String getDefaultUserAgent() {
        return context.getPackageName() + " Cronet/" + ApiVersion.getCronetVersion()
                + " (Java; Android " + Build.VERSION.RELEASE + ")";
    }

    @Override
    public ExperimentalCronetEngine build() {
        return new HttpUrlConnectionEngine(userAgent != null ? userAgent : getDefaultUserAgent());
    }
}
