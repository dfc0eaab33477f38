/*
 * Supplies the main screen's three tabs to a ViewPager: getItem makes each tab's fragment and
 * getPageTitle gives its localized title, both by position.
 */
package app.truco.score;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratafen.asadoytruco.R;

// Las tres pestañas de la pantalla principal: truco, asado y vaquita.
public class TabPagerAdapter extends FragmentPagerAdapter {

    public final Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        // Only the visible tab is resumed, so each tab's onPause and onResume follow what is on
        // screen.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2 and anything past it fall to the default, so getCount must stay 3 for the
        // switches to match the tabs.
        switch (position) {
            // FragmentPagerAdapter calls getItem only when that position has no fragment yet, so
            // this does not run on every swipe.
            case 0: return new GameFragment();
            case 1: return new AsadoCounterFragment();
            default: return new ItemListFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return context.getString(R.string.tab_truco);
            case 1: return context.getString(R.string.tab_asado);
            default: return context.getString(R.string.tab_vaquita);
        }
    }
}
