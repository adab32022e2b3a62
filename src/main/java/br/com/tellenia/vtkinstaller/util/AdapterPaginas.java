/*
 * Binds fixed fragments and titles to the activity's ViewPager and TabLayout. mostra builds the
 * adapter, and the pager then asks it for pages and titles by position.
 */
package br.com.tellenia.vtkinstaller.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Pages of a screen with tabs (layout activity_main): each fragment under its title.
 */
public class AdapterPaginas extends FragmentPagerAdapter {

    /**
     * Read by the same position as titulos, which must be at least as long.
     */
    private final Fragment[] paginas;
    private final String[] titulos;

    private AdapterPaginas(AppCompatActivity activity, Fragment[] paginas, String[] titulos) {
        super(activity.getSupportFragmentManager());
        this.paginas = paginas;
        this.titulos = titulos;
    }

    /**
     * Shows the pages in the activity's pager, with their tabs; all of them stay alive.
     */
    public static void mostra(AppCompatActivity activity, Fragment[] paginas, String[] titulos) {
        ViewPager viewPager = activity.findViewById(R.id.container);
        viewPager.setAdapter(new AdapterPaginas(activity, paginas, titulos));
        // With 3 pages the limit is 2, so no page is farther than the limit from the one shown.
        viewPager.setOffscreenPageLimit(paginas.length - 1);
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        // Tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the same instance each time; the pager calls this only for a page it has not
        // added yet.
        return paginas[position];
    }

    @Override
    public int getCount() {
        return paginas.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos[position];
    }
}
