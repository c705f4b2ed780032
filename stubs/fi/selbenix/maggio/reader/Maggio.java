// Stand-in for the reader SDK's entry point (package fi.selbenix.maggio.reader). The renderer is
// not rebuilt: this holds the configuration that the app hands in and renders nothing.
package fi.selbenix.maggio.reader;

import android.content.Context;
import android.view.Display;

import fi.selbenix.ads.AdManager;

public final class Maggio {
    private static Maggio sInstance;

    private final AdManager mAdManager;
    private final Display mDisplay;
    private final Context mContext;
    // Not public: set by the editions' private API through reflection.
    private boolean preplacedAdsMode;
    private boolean enableCrosswords;

    private Maggio(AdManager adManager, Display display, Context context) {
        mAdManager = adManager;
        mDisplay = display;
        mContext = context.getApplicationContext();
    }

    public static synchronized void configureInstance(AdManager adManager, Display display, Context context) {
        sInstance = new Maggio(adManager, display, context);
    }

    public static synchronized Maggio getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Maggio.configureInstance has not been called");
        }
        return sInstance;
    }
}
