package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.w;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter that remembers instantiated fragments by position until they are destroyed.
 */
public class CachedFragmentPagerAdapter extends w {
    private SparseArray<m> fragmentCache;

    public CachedFragmentPagerAdapter(r fm) {
        super(fm);
    }

    @Override
    public int b() {
        return 0;
    }

    @Override
    public m a(int position) {
        return null;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        final m f = (m) super.a(container, position);

        // Cached after the superclass returns, so the entry is the instance the pager actually
        // shows.
        getFragmentCache().put(position, f);

        return f;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Dropped before the superclass destroys it, so the cache never holds a destroyed
        // fragment.
        getFragmentCache().remove(position);
        super.a(container, position, object);
    }

    public SparseArray<m> getFragmentCache() {
        // Created on first use.
        if (fragmentCache == null) {
            fragmentCache = new SparseArray();
        }
        return fragmentCache;
    }
}
