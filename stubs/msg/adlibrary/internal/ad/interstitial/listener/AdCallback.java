// Stand-in for the ad service's interstitial listener, which is not rebuilt here.
package msg.adlibrary.internal.ad.interstitial.listener;

public interface AdCallback {
    void onAdClosed();
}
