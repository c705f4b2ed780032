// Stand-in for Cronet's Java engine provider (org.chromium.net.impl.JavaCronetProvider, shipped in
// cronet-fallback, which no registry serves): a small Cronet engine over java.net.HttpURLConnection.
// CronetEngine.Builder(context) finds it by this class name, like the real fallback provider.
package org.chromium.net.impl;

import android.content.Context;
import org.chromium.net.ApiVersion;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;

public class JavaCronetProvider extends CronetProvider {

    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new HttpUrlConnectionEngineBuilder(mContext));
    }

    @Override
    public String getName() {
        return CronetProvider.PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return ApiVersion.getCronetVersion();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
