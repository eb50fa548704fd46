/*
 * Shows a three-column grid of web services and opens the chosen one in FreeActivity. Each service
 * is a name, icon and URL taken from the same index of three parallel static arrays. A tap first
 * tries interstitial slot 8; FreeActivity starts when that ad closes or, if no ad shows, at once.
 * Banner slot 37 is loaded in onCreateView, shown on each resume and destroyed with the fragment.
 */
package com.tm.app.the.messenger.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.app.the.messenger.R;
import com.tm.app.the.messenger.acts.FreeActivity;

import msg.adlibrary.internal.ad.interstitial.listener.AdCallback;
import msg.adlibrary.internal.service.AdCacheService;

public class FreeAppFragment extends Fragment {
    /**
     * Set in onCreateView and filled with the banner in each onResume.
     */
    private FrameLayout adContainer;

    public static Fragment newInstance() {
        return new FreeAppFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.activity_free_app, null);
        adContainer = (FrameLayout) root_view.findViewById(R.id.ad_container);
        AdCacheService.loadAd(37);
        GridView list = (GridView) root_view.findViewById(R.id.web_app_grid);
        list.setNumColumns(3);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // names sets the cell count, so icons and urls need entries at the same positions.
                // Otherwise getView and the click handler index past their ends.
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // A recycled cell gets its image, text and click listener reset below, so nothing
                // from its old position remains.
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_watched_app, viewGroup, false);
                }
                ImageView image = (ImageView) view.findViewById(R.id.logo);
                TextView app_name_tv = (TextView) view.findViewById(R.id.app_name);
                image.setImageResource(icons[i]);
                app_name_tv.setText(names[i]);
                // The listener captures this call's i, so replacing it on reuse is what points the
                // cell at its new position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Returns whether the interstitial shows. If it does, FreeActivity starts
                        // in onAdClosed; otherwise the check below starts it, so each tap opens
                        // the page only once.
                        boolean isInterstitialShowing = AdCacheService.showInterstitial(8, container.getContext(), new AdCallback() {
                            @Override
                            public void onAdClosed() {
                                FreeActivity.start(view.getContext(), urls[i], names[i], icons[i]);
                                // Slot 8 is then destroyed and reloaded for the next tap, the same
                                // way AppUsageFragment does.
                                AdCacheService.destroyAd(8);
                                AdCacheService.loadAd(8);
                            }
                        });

                        if (!isInterstitialShowing) {
                            FreeActivity.start(view.getContext(), urls[i], names[i], icons[i]);
                        }
                    }
                });
                return view;
            }
        });
        return root_view;
    }
@Override
    public void onResume() {
        super.onResume();
        AdCacheService.showAd(37, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdCacheService.destroyAd(37);
    }

    /**
     * Drawable for each entry; position i here must match urls[i] and names[i].
     */
    public static final int[] icons = {
            R.mipmap.fp_facebook,
            R.mipmap.fp_twitter,
            R.mipmap.fp_instagram,
            R.mipmap.fp_snapchat,
            R.mipmap.fp_dailymotion,
            R.mipmap.fp_vk,
            R.mipmap.fp_pinterest,
            R.mipmap.fp_outlook,
            R.mipmap.fp_google_mail,
            R.mipmap.fp_quora,
            R.mipmap.fp_yahoo,
            R.mipmap.fp_aol,
            R.mipmap.fp_yandex,
            R.mipmap.fp_vine,
            R.mipmap.fp_badoo,
            R.mipmap.fp_flickr,
            R.mipmap.fp_9gag,
            R.mipmap.fp_google_plus,
            R.mipmap.fp_zoosk,
            R.mipmap.fp_vimeo,
            R.mipmap.fp_linkedin,
            R.mipmap.fp_flipboard,
            R.mipmap.fp_topface,
            R.mipmap.fp_myspace,
            R.mipmap.fp_mocospace,
            R.mipmap.fp_tumblr,
            R.mipmap.fp_reddit,
            R.mipmap.fp_mailru,
            R.mipmap.fp_plenty_of_fish,
            R.mipmap.fp_buzzfeed,
            R.mipmap.fp_weheartit,
            R.mipmap.fp_yelp,
            R.mipmap.fp_sound_cloud,
            R.mipmap.fp_fandango,
            R.mipmap.fp_cyworld,
            R.mipmap.fp_digg,
            R.mipmap.fp_classmates_media,
            R.mipmap.fp_matchandtalk,
            R.mipmap.fp_meetme,
            R.mipmap.fp_lastfm,
            R.mipmap.fp_twoo,
            R.mipmap.fp_boxlogo,
            R.mipmap.fp_ok,
            R.mipmap.fp_wayn,
            R.mipmap.fp_slack,
            R.mipmap.fp_netflix,
            R.mipmap.fp_medium,
            R.mipmap.fp_meetup
    };
    /**
     * Page opened in FreeActivity for each entry, by the same position as icons and names. The
     * comma after the last element is allowed in Java and adds no element.
     */
    public static final String[] urls = {
            "https://www.facebook.com/",
            "https://twitter.com/login",
            "https://www.instagram.com/?hl=en",
            "https://accounts.snapchat.com/accounts/login",
            "http://www.dailymotion.com",
            "https://vk.com/",
            "https://in.pinterest.com/",
            "https://outlook.live.com/owa/",
            "https://mail.google.com/mail/u/0/",
            "https://www.quora.com/",
            "https://messenger.yahoo.com/",
            "http://www.aol.in/",
            "https://mail.yandex.com/",
            "https://vine.co/",
            "https://badoo.com/",
            "https://www.flickr.com/",
            "http://9gag.com/",
            "https://plus.google.com/",
            "https://www.zoosk.com/",
            "https://vimeo.com/",
            "https://in.linkedin.com/",
            "https://flipboard.com/",
            "https://topface.com/",
            "https://myspace.com/signin",
            "http://www.mocospace.com/",
            "https://www.tumblr.com/",
            "https://www.reddit.com/",
            "https://mail.ru/",
            "http://www.pof.com/",
            "https://www.buzzfeed.com/?country=in",
            "http://weheartit.com/",
            "https://www.yelp.com/sf",
            "https://soundcloud.com/",
            "http://www.fandango.com/",
            "http://www.cyworld.com/cymain/?f=cymain",
            "http://digg.com/",
            "http://www.classmates.com/",
            "https://www.matchandtalk.com/en/",
            "https://www.meetme.com/",
            "https://www.last.fm/",
            "https://www.twoo.com/",
            "https://www.box.com/home",
            "https://ok.ru/",
            "http://www2.wayn.com/",
            "https://slack.com/",
            "https://www.netflix.com/in/",
            "https://medium.com/",
            "https://www.meetup.com/",

    };


    /**
     * Labels shown under each icon and passed to FreeActivity. The length of this array sets the
     * grid's cell count.
     */
    public static final String[] names = {
            "Facebook",
            "Twitter",
            "Instagram",
            "Snapchat",
            "Dailymotion",
            "VK",
            "Pinterest",
            "Outlook",
            "Gmail",
            "Quora",
            "Yahoo Messenger",
            "Aol",
            "Yandex mail",
            "Vine",
            "Badoo",
            "Flickr",
            "9gag",
            "Google+",
            "Zoosk",
            "Vimeo",
            "Linkedin",
            "Flipboard",
            "Topface",
            "My space",
            "Mocospace",
            "Tumblr",
            "Reddit",
            "Mail.ru",
            "Plenty of fish",
            "Buzzfeed",
            "Weheartit",
            "Yelp",
            "Soundcloud",
            "Fandango",
            "Cyworld",
            "Digg",
            "Classmates",
            "Matchandtalk",
            "Meetme",
            "Last.fm",
            "Twoo",
            "Box",
            "Ok",
            "Wayn",
            "Slack",
            "Netflix",
            "Medium",
            "Meetup"
    };
}
