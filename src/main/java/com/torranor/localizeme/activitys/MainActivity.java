/*
 * Builds the launcher screen: a pager with four tabs joined to a tab strip, then optionally
 * schedules background sync and runs an interstitial ad. PreferenceUtils.setDefault runs before
 * the layout is set and before the sync flag is read. The two list tabs are the same fragment
 * class, split only by the value passed to newInstance. The options menu handles one action, which
 * opens the registration screen for a new parcel.
 */
package com.torranor.localizeme.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.torranor.localizeme.R;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;
import com.torranor.localizeme.fragments.BuscaEnderecoFragment;
import com.torranor.localizeme.fragments.EncomendaFragment;
import com.torranor.localizeme.fragments.SettingsFragment;
import com.torranor.localizeme.utils.AgendadoTarefa;
import com.torranor.localizeme.utils.InterstitialAdSense;
import com.torranor.localizeme.utils.PreferenceUtils;

/**
 * Launcher: tabs for the active and archived parcels, the address search and the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils.setDefault(this);
        setContentView(R.layout.activity_page_view);

        // Tab positions are fixed by the order of addFragment calls: 0 and 1 are the parcel lists
        // with values 0 and 1, and 2 is the address search. The tests reach tabs by these indexes,
        // so reordering these lines changes which fragment each position returns.
        HistoricoEncomendaPageAdapter pageAdapter = new HistoricoEncomendaPageAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(EncomendaFragment.newInstance(0), getString(R.string.tab_ativas));
        pageAdapter.addFragment(EncomendaFragment.newInstance(1), getString(R.string.tab_arquivadas));
        pageAdapter.addFragment(BuscaEnderecoFragment.newInstance(), getString(R.string.tab_endereco));
        pageAdapter.addFragment(SettingsFragment.newInstance(), getString(R.string.tab_configuracoes));

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pageAdapter);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(viewPager);

        // If the key was never stored, getBoolean falls back to false and nothing is scheduled.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sincAutomaticamente", false)) {
            // Starts the sync between 15 and 30 minutes.
            AgendadoTarefa.initTarefa(this, 15, 30);
        }
        new InterstitialAdSense(this).run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intent carries no "encomenda" extra, which makes CadastroEncomendaActivity open its
        // dialog for a new parcel. Items with other ids go to the superclass.
        if (item.getItemId() == R.id.action_novo) {
            startActivity(new Intent(this, CadastroEncomendaActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
