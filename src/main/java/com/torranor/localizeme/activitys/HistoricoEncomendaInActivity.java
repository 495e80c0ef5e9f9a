/*
 * Shows a parcel's history in swipeable tabs, one for each table that holds at least one event for
 * its code: Historico under "Correios" and HistoricoIn under "Global". onCreate reads the parcel
 * and its row id from the extras and queries each table for its newest event, only to decide which
 * tabs to add. On a first creation of an unarchived parcel it also scans both tables for a
 * delivery marker. If it finds one, Alert asks whether to archive; a yes saves the flag and starts
 * the sync task.
 */
package com.torranor.localizeme.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.astuetz.PagerSlidingTabStrip;
import com.torranor.localizeme.R;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;
import com.torranor.localizeme.asynctask.CadEncomendaApiAsync;
import com.torranor.localizeme.fragments.HistoricoEncomendaFragment;
import com.torranor.localizeme.fragments.HistoricoEncomendaInFragment;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.torranor.localizeme.utils.InterstitialAdSense;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;
import java.util.Locale;

public class HistoricoEncomendaInActivity extends AppCompatActivity {

    ViewPager viewPager;
    HistoricoEncomendaPageAdapter pageAdapter;
    Encomenda encomenda;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean adSense = getIntent().getBooleanExtra("adSense", false);
        if (adSense) {
            InterstitialAdSense.setIsAppRunning(true);
            new InterstitialAdSense(HistoricoEncomendaInActivity.this).init();
        }

        // Fragments are added to this adapter before it is attached to the pager further down, so
        // the tabs exist when the strip is bound.
        pageAdapter = new HistoricoEncomendaPageAdapter(getSupportFragmentManager());

        encomenda = (Encomenda) getIntent().getSerializableExtra("encomenda");
        if (encomenda != null) {
            // The row id comes from the separate "id" extra (0 when absent); the archive and
            // delete below act on that row.
            encomenda.setId(getIntent().getLongExtra("id", 0));

            // Only whether a row exists matters here; the newest-first order and limit of one keep
            // each lookup to a single row.
            Historico historico = Select
                    .from(Historico.class)
                    .where(Condition.prop("code").eq(encomenda.getCode())) //Eq eh o equals
                    .orderBy("data desc")
                    .limit("1")
                    .first();

            HistoricoIn historicoIn = Select
                    .from(HistoricoIn.class)
                    .where(Condition.prop("code").eq(encomenda.getCode())) //Eq eh o equals
                    .orderBy("data desc")
                    .limit("1")
                    .first();

            if (historico != null) {
                // Adding in this order puts the "Correios" tab first whenever both tables have
                // events.
                pageAdapter.addFragment(HistoricoEncomendaFragment.newInstance(), "Correios");
            }
            if (historicoIn != null) {
                pageAdapter.addFragment(HistoricoEncomendaInFragment.newInstance(), "Global");
            }

            // With no history in either table, the parcel row is deleted and the activity is
            // finished.
            if (historico == null && historicoIn == null) {
                encomenda.delete();
                finish();
            }
        }

        // A null saved state means a first creation, so recreating the screen, for example after
        // rotation, does not ask again; archived parcels are never checked.
        if (savedInstanceState == null && !encomenda.isArquivar())
            removerObjetosEntregues();


        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pageAdapter);

        PagerSlidingTabStrip pager = findViewById(R.id.tabs);
        pager.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is set again without animation; the scroll callbacks do
                // nothing.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pergunta se a encomenda deve ser arquivada quando algum histórico
     * indica que o objeto foi entregue ao destinatário.
     */
    void removerObjetosEntregues(){
        // All events for the code are loaded newest first, and the first matching event ends the
        // scan.
        List<Historico> historicoList = Select
                .from(Historico.class)
                .where(Condition.prop("code").eq(encomenda.getCode())) //Eq eh o equals
                .orderBy("data desc")
                .list();

        for (Historico i : historicoList){
            // Both fields are lowercased with Locale.ROOT and must equal the marker exactly; a
            // status that merely contains the phrase does not match.
            if (i.getDescricao().toLowerCase(Locale.ROOT).equals("signin") ||
                    i.getStatus().toLowerCase(Locale.ROOT).equals("objeto entregue ao destinatário")){
                // Returning straight after the dialog ensures at most one prompt, even when
                // several events match.
                Alert();
                return;
            }
        }

        // This table is read only when no Historico event matched; here the status marker is
        // "delivered".
        List<HistoricoIn> historicoInList = Select
                .from(HistoricoIn.class)
                .where(Condition.prop("code").eq(encomenda.getCode())) //Eq eh o equals
                .orderBy("data desc")
                .list();

        for (HistoricoIn i : historicoInList){
            if (i.getDescricao().toLowerCase(Locale.ROOT).equals("signin") ||
                    i.getStatus().toLowerCase(Locale.ROOT).equals("delivered")){
                Alert();
                return;
            }
        }
    }

    private void Alert(){
        final AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HistoricoEncomendaInActivity.this);

        alertDialogBuilder.setTitle(encomenda.getDescricao());
        // Not cancelable, so the back key cannot dismiss the dialog; the user must choose yes or
        // no.
        alertDialogBuilder
                .setMessage(R.string.encomenda_chegou_destino)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // A yes archives and syncs the parcel but leaves the screen open.
                        encomenda.setArquivar(true);
                        encomenda.save();
                        new CadEncomendaApiAsync(HistoricoEncomendaInActivity.this).execute();
                    }
                })
                .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // A no changes nothing, so the same prompt comes back the next time the
                        // screen is freshly created for this parcel.
                        dialog.cancel();
                    }
                });

        alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // As on the single-list history screen, the ad flag is lowered whenever this screen pauses
        // or stops.
        InterstitialAdSense.setIsAppRunning(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        InterstitialAdSense.setIsAppRunning(false);
    }
}
