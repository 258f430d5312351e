package roleselect;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivonia.texttospeech.model.RoleModelGroup;

import java.util.List;

/**
 * One RoleSelectFragment page per role group; the flags say which parts of each role row show.
 */
public class RoleSelectAdapter extends FragmentStateAdapter {

    public RoleSelectFragment[] fragments;

    public RoleSelectAdapter(FragmentActivity activity, List<RoleModelGroup> groups, boolean showGender,
                             boolean showLanguage, boolean showDescription, boolean showPlayButton) {
        super(activity);
        fragments = new RoleSelectFragment[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            fragments[i] = RoleSelectFragment.newInstance(i, showGender, showLanguage, showDescription, showPlayButton);
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    /**
     * Reloads the roles of every page that has a view (after a role was removed elsewhere).
     */
    public void refresh() {
        for (RoleSelectFragment fragment : fragments) {
            fragment.refreshList();
        }
    }
}
