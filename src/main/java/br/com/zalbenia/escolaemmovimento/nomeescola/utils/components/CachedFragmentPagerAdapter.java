/*
 * Extends the state-saving pager adapter with a position-to-fragment map of the pages that are
 * currently instantiated, so callers can reach a live page by index through getFragmentCache().
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> fragmentCache;

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment f = (Fragment) super.instantiateItem(container, position);

        // Recorded under the page position after the superclass has created or restored the
        // fragment.
        getFragmentCache().put(position, f);

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the page, so the map does not keep a page that is
        // being torn down.
        getFragmentCache().remove(position);
        super.destroyItem(container, position, object);
    }

    public SparseArray<Fragment> getFragmentCache() {
        if (fragmentCache == null) {
            fragmentCache = new SparseArray();
        }
        return fragmentCache;
    }
}
