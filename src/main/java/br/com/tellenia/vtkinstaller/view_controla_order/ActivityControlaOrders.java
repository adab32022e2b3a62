package br.com.tellenia.vtkinstaller.view_controla_order;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.R;

import com.google.android.material.tabs.TabLayout;

/**
 * One installation order, from the "InstallerOrder" extra that each page reads: its data and
 * status, its vehicles, and the installer's message.
 */
public class ActivityControlaOrders extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adapter das páginas da ordem
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentDetalhesOrdemInstalacao();
                case 1:
                    return new FragmentItensOrdemInstalacao();
                default:
                    return new FragmentOrderDescription();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Dados";
                case 1:
                    return "Veículos";
                default:
                    return "Mensagem";
            }
        }
    }
}
