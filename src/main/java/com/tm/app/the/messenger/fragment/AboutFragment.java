/*
 * Builds the about screen: a banner ad, the app version, a notification on/off switch, and two
 * rows that open an email chooser for feedback or a privacy policy page. The banner follows the
 * fragment lifecycle under id 38: it is loaded when the view is built, shown into its container on
 * each resume, and destroyed with the fragment. The switch state lives only in default shared
 * preferences under "key_notification_state". Both the initial icon and each toggle read it there,
 * and a missing value counts as on.
 */
package com.tm.app.the.messenger.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.app.the.messenger.R;
import com.tm.app.the.messenger.acts.MainActivity;

import msg.adlibrary.external.util.AdLibraryUtils;
import msg.adlibrary.internal.service.AdCacheService;

public class AboutFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read in onResume, which the lifecycle runs after it, so showAd gets
     * the inflated container.
     */
    private FrameLayout adContainer;

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.activity_about, null);
        adContainer = (FrameLayout) root_view.findViewById(R.id.ad_container);
        AdCacheService.loadAd(38);
        RelativeLayout rl_feedback = (RelativeLayout) root_view.findViewById(R.id.rl_feedback);
        RelativeLayout rl_privacy = (RelativeLayout) root_view.findViewById(R.id.rl_privacy);
        rl_feedback.setOnClickListener(this);
        rl_privacy.setOnClickListener(this);
        TextView mTvVersonNumber = (TextView) root_view.findViewById(R.id.tv_verson_number);
        mTvVersonNumber.setText(AdLibraryUtils.getVersionName());
        final ImageView notification_switch = (ImageView) root_view.findViewById(R.id.notification_switch);
        // With no saved value the default true applies, so the switch first shows as on.
        final boolean notificationState = PreferenceManager.getDefaultSharedPreferences(container.getContext()).getBoolean("key_notification_state", true);
        notification_switch.setImageResource(notificationState ? R.mipmap.swich_on : R.mipmap.switch_off);
        notification_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the stored one, read afresh on each tap. The
                // MainActivity call, the icon and the saved value all follow it: a stored true
                // gives isStart false, then disableNotification, the off icon and false saved.
                boolean isStart = !PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("key_notification_state", true);
                if (isStart) {
                    MainActivity.enableNotification(v.getContext());
                } else {
                    MainActivity.disableNotification(v.getContext());
                }
                notification_switch.setImageResource(isStart ? R.mipmap.swich_on : R.mipmap.switch_off);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next tap reads the new value.
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean("key_notification_state", isStart).apply();
            }
        });
        return root_view;
    }
@Override
    public void onResume() {
        super.onResume();
        // Shows the ad loaded in onCreateView under the same id into adContainer; this runs again
        // on every resume.
        AdCacheService.showAd(38, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad slot loaded in onCreateView.
        AdCacheService.destroyAd(38);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feedback:
                // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle
                // email messages. Subject and body start empty for the user to fill.
                Intent data = new Intent(Intent.ACTION_SEND);
                data.putExtra(Intent.EXTRA_EMAIL, "support@feedback.example");
                data.putExtra(Intent.EXTRA_SUBJECT, "");
                data.putExtra(Intent.EXTRA_CC, new String[]{"support@feedback.example"});
                data.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                data.putExtra(Intent.EXTRA_TEXT, "");
                data.setType("message/rfc822");
                startActivity(Intent.createChooser(data, getString(R.string.chose_the_software_to_send_email)));
                break;
            case R.id.rl_privacy:
                try {
                    // Any failure here, including startActivity finding no app for the URI, is
                    // caught and only logged, so the tap then does nothing visible.
                    Uri privacyUri = AdLibraryUtils.getPrivacyPolicyUri(getActivity());
                    Intent intent = new Intent(Intent.ACTION_VIEW, privacyUri);
                    startActivity(intent);
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
