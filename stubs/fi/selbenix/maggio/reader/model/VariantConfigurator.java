// Stand-in for the reader SDK's variant configurator (package fi.selbenix.maggio.reader.model):
// the edition variants that this renderer stand-in takes, best first.
package fi.selbenix.maggio.reader.model;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public final class VariantConfigurator {
    private VariantConfigurator() {
    }

    /** Tablets prefer the tablet variant; every device takes the phone variant. */
    public static List<String> buildPrioritizedSupportedVariantsList(Context context) {
        List<String> variants = new ArrayList<>();
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp >= 600) {
            variants.add("tablet");
        }
        variants.add("phone");
        return variants;
    }
}
