// Stand-in for the ad service's cache, which is not rebuilt here: no ad is ever loaded, banner
// containers stay empty and no interstitial is ever ready, so the pages take their no-ad branch.
package msg.adlibrary.internal.service;

import android.content.Context;
import android.widget.FrameLayout;

import msg.adlibrary.internal.ad.interstitial.listener.AdCallback;

public class AdCacheService {

    public static void loadAd(int adId) {
    }

    public static void showAd(int adId, FrameLayout container) {
    }

    public static void destroyAd(int adId) {
    }

    /** Returns whether an interstitial is showing; the callback would run when it closes. */
    public static boolean showInterstitial(int adId, Context context, AdCallback callback) {
        return false;
    }
}
