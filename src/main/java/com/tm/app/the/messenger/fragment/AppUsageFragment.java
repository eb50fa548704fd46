/*
 * Lists watched apps with their launch counts, share of all launches and last launch time, and
 * opens an app when its row is tapped. On each resume, refreshUsage rebuilds usageList from the
 * package set saved in preferences, or SticService.defaultPackages. It takes counts from
 * UsageStore, drops packages that are not installed, sums totalLaunches and sorts by count. The
 * adapter and row holder read usageList and totalLaunches directly from the fragment. A tap first
 * tries interstitial slot 8 and launches the app either when that ad closes or, if none shows, at
 * once, then starts SticService if it is not running.
 */
package com.tm.app.the.messenger.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.app.the.messenger.R;
import com.tm.app.the.messenger.model.AppUsage;
import com.tm.app.the.messenger.global.storage.UsageStore;
import com.tm.app.the.messenger.receiver.SticService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import msg.adlibrary.internal.ad.interstitial.listener.AdCallback;
import msg.adlibrary.internal.service.AdCacheService;

public class AppUsageFragment extends Fragment {
    /**
     * refreshUsage replaces this list rather than clearing it. The adapter reads the field on
     * every call, so it sees the new list.
     */
    ArrayList<AppUsage> usageList = new ArrayList<>();
    PackageManager packageManager;
    /**
     * Formats last launch times as year-month-day hour:minute in the device's default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private UsageAdapter usageAdapter;
    /**
     * Sum of counts over usageList, used as the denominator of each row's percentage. It is zero
     * when no listed app has any launches.
     */
    private int totalLaunches;
    private FrameLayout adContainer;

    public static Fragment newInstance() {
        return new AppUsageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_main, null);
        // Kept for bind and refreshUsage, which look up labels, icons and installed packages.
        this.packageManager = container.getContext().getPackageManager();
        adContainer = (FrameLayout) root.findViewById(R.id.ad_container);
        AdCacheService.loadAd(35);
        setupList(root);
        return root;
    }
    private void setupList(final View root) {
        ListView list = (ListView) root.findViewById(R.id.app_usage_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
                // showInterstitial returns whether the ad is shown. If it is, the launch waits for
                // onAdClosed; otherwise the block below runs it at once, so each tap launches
                // through only one of the two paths.
                boolean isInterstitialShowing = AdCacheService.showInterstitial(8, root.getContext(), new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        AppUsage usage = null;
                        try {
                            usage = (AppUsage) adapterView.getItemAtPosition(position);
                            launchApp(usage.getPackageName());
                            // The service is started with the tapped usage only when it is not
                            // already running.
                            if (!SticService.isRunning(view.getContext())) {
                                SticService.start(view.getContext(), usage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Destroying and reloading slot 8 prepares a new interstitial for the next
                        // tap; FreeAppFragment uses the same slot id.
                        AdCacheService.destroyAd(8);
                        AdCacheService.loadAd(8);
                    }
                });

                if (!isInterstitialShowing) {
                    // No ad shown, launch directly
                    AppUsage usage = null;
                    // Any exception from the item lookup, the launch or the service start is
                    // caught and only logged.
                    try {
                        usage = (AppUsage) adapterView.getItemAtPosition(position);
                        launchApp(usage.getPackageName());
                        if (!SticService.isRunning(view.getContext())) {
                            SticService.start(view.getContext(), usage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // refreshUsage calls notifyDataSetChanged on this adapter, so it must be set first;
        // onResume runs refreshUsage only after onCreateView has built the list.
        usageAdapter = new UsageAdapter();
        list.setAdapter(usageAdapter);
    }
@Override
    public void onResume() {
        super.onResume();
        AdCacheService.showAd(35, adContainer);
        // Re-reads the stored counts and the installed packages each time the fragment returns to
        // the foreground.
        refreshUsage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdCacheService.destroyAd(35);
    }
    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById calls.
     * bind writes each text field for the new item.
     */
    private class UsageHolder {
        View rootView;
        ImageView logo;
        TextView appName;
        TextView percentText;
        TextView timeText;
        TextView countText;

        UsageHolder(View view) {
            this.rootView = view;
            logo = (ImageView) rootView.findViewById(R.id.logo);
            appName = (TextView) rootView.findViewById(R.id.app_name);
            percentText = (TextView) rootView.findViewById(R.id.launch_percent);
            timeText = (TextView) rootView.findViewById(R.id.launch_time);
            countText = (TextView) rootView.findViewById(R.id.launch_count);
        }

        void bind(final AppUsage usage) {
            try {
                // If the package cannot be found, the name and icon are left as they were and only
                // the text fields below are set.
                final ApplicationInfo ai = packageManager.getApplicationInfo(usage.getPackageName(), PackageManager.GET_META_DATA);
                appName.setText(packageManager.getApplicationLabel(ai));
                Drawable icon = packageManager.getApplicationIcon(ai);
                logo.setImageDrawable(icon);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A last time of 0 is shown as a blank instead of a formatted date.
            if (usage.getLastTime() == 0L) {
                timeText.setText("");
            } else {
                timeText.setText(dateFormat.format(new Date(usage.getLastTime())));
            }
            // Integer division truncates: a count of 3 out of 7 total gives 300 / 7 = 42%, so the
            // rows can add up to less than 100. The zero check avoids dividing by zero when no app
            // has launches.
            if (totalLaunches != 0) {
                int percent = usage.getCount() * 100 / totalLaunches;
                percentText.setText(percent + "%");
            } else {
                percentText.setText(0 + "%");
            }
            countText.setText(usage.getCount() + "");

        }

    }
    /**
     * Checks that the package is installed, finds its launcher activity and starts it with an
     * explicit component. If the package is not installed, the error is logged and nothing starts.
     */
    private void launchApp(String packageName) {
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(pinfo.packageName);
            // Only the first match is used. An empty list makes next() throw
            // NoSuchElementException, which is caught below, so nothing starts.
            List<ResolveInfo> ris = getActivity().getPackageManager().queryIntentActivities(intentToResolve, 0);
            Intent intent = null;
            try {
                ResolveInfo ri = ris.iterator().next();
                if (ri != null) {
                    packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(packageName, className);

                    intent.setComponent(cn);
                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Serves rows straight from usageList. Row ids are positions, so they change when refreshUsage
     * re-sorts.
     */
    private class UsageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usageList.size();
        }

        @Override
        public Object getItem(int i) {
            return usageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UsageHolder usageHolder;
            if (view == null) {
                // Inflating with the parent but attachToRoot false gives the row the list's layout
                // params without adding it to the list directly.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_usage, viewGroup, false);
                usageHolder = new UsageHolder(view);
                view.setTag(usageHolder);
            } else {
                usageHolder = (UsageHolder) view.getTag();
            }
            usageHolder.bind(usageList.get(i));
            return view;
        }
    }
    private void refreshUsage() {
        Context con = getActivity();
        // A null set means no selection was ever saved, and the defaults below are used.
        Set<String> watchedPkg = PreferenceManager.getDefaultSharedPreferences(con).getStringSet("watching_pkg", null);
        UsageStore usageStore = new UsageStore(getActivity().getApplicationContext());
        if (watchedPkg == null) {
            watchedPkg = SticService.defaultPackages;
        }
        usageList = new ArrayList<>();
        totalLaunches = 0;
        for (String pkg : watchedPkg) {
            AppUsage appUsage = usageStore.get(pkg);
            if (appUsage == null) {
                appUsage = new AppUsage(pkg, 0L);
            }
            try {
                // Packages that are not installed are skipped, so they add nothing to the list or
                // to totalLaunches.
                PackageInfo appInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                if (appInfo == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            usageList.add(appUsage);
            totalLaunches += appUsage.getCount();
        }

        // Sorts by count, highest first: counts 5 and 2 compare as 2 - 5 = -3, so the app with 5
        // comes first.
        Collections.sort(usageList, new Comparator<AppUsage>() {
            @Override
            public int compare(AppUsage u1, AppUsage u2) {
                return u2.getCount() - u1.getCount();
            }
        });

        // Redraws the list from the new usageList and totalLaunches.
        usageAdapter.notifyDataSetChanged();
    }

}
