/*
 * Exposes a static init entry point taking a context and an ExtractionResult.
 */
package io.belnetia.analytics;

import android.content.Context;

import com.fensadex.ExtractionResult;

public class AnalyticsInit {
    public static void init(Context context, ExtractionResult resource) {
    }
}
