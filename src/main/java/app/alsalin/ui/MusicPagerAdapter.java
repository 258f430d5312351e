/*
 * Supplies one MusicGroupFragment per music group to a ViewPager2, all sharing the same
 * downloaded-only flag. The fragments are built up front in the constructor and indexed by
 * position, so createFragment returns the prebuilt instance and refreshFragments can reach every
 * page to rebind its rows.
 */
package app.alsalin.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivonia.texttospeech.model.MusicModelGroup;

import java.util.List;

public class MusicPagerAdapter extends FragmentStateAdapter {

    public MusicGroupFragment[] fragments;
    public boolean              onlyDownloaded;

    public MusicPagerAdapter(FragmentActivity fragmentActivity, List<MusicModelGroup> groups, boolean onlyDownloaded) {
        super(fragmentActivity);
        this.onlyDownloaded = onlyDownloaded;
        // Only the size of groups is used; it fixes the page count and each page's section index.
        fragments = new MusicGroupFragment[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            fragments[i] = MusicGroupFragment.newInstance(i, this.onlyDownloaded);
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments[position];
    }

    public void refreshFragments() {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].refreshList();
        }
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }
}
