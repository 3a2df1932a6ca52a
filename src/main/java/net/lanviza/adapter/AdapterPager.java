/*
 * Supplies a four-page tab set: getItem builds the fragment for each position and getPageTitle
 * gives its label from string resources. The second page depends on the USER_ISALLPREMIUM flag,
 * read once from AppSession in the constructor, so a change to that flag shows up only in an
 * adapter built after the change.
 */
package net.lanviza.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.lanviza.R;
import net.lanviza.fragment.MatchesFragment;
import net.lanviza.fragment.PaidFragment;
import net.lanviza.fragment.PremiumTabFragment;
import net.lanviza.fragment.SuccessFragment;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

public class AdapterPager extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Cached at construction; getItem uses it at position 1 to choose between the MatchesFragment
     * "all" list and the premium tab.
     */
    private boolean allEnabled;

    public AdapterPager(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        allEnabled = AppSession.getInstance(context).getBoolean(Preferences.USER_ISALLPREMIUM);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return MatchesFragment.newInstance("free");
        } else if (position == 1) {
            if (allEnabled) {
                return MatchesFragment.newInstance("all");
            } else {
                return PremiumTabFragment.newInstance("free");
            }
        } else if (position == 2) {
            return PaidFragment.newInstance("success");
        } else if (position == 3) {
            return SuccessFragment.newInstance("success");
        } else {
            return MatchesFragment.newInstance("free");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.menu_free);
            case 1:
                return mContext.getString(R.string.menu_premium);
            case 2:
                return mContext.getString(R.string.menu_paid);
            case 3:
                return mContext.getString(R.string.menu_wins);
        }
        // Any position outside 0..3 gets the literal text "null", not a null reference.
        return "null";
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle; adding a page means
        // extending all three.
        return 4;
    }
}
