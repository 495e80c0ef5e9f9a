/*
 * Shows the tracking history of one parcel that arrives as a serialized "encomenda" extra, with
 * its database row id passed in a separate "id" extra. onCreate binds the views, may start an
 * interstitial ad, fills the description and a day-count header from the oldest stored Historico,
 * and gives the parcel to an adapter that fills the list. The options menu then acts on that same
 * parcel field: edit or create through the registration screen, archive and sync, delete, share
 * the adapter's events as text, copy the code, or open the newest event's place in a maps app.
 */
package com.torranor.localizeme.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ubiquesoflib.alertaMensagem.ToastAlerta;
import br.com.ubiquesoftlib.utils.FormatDate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torranor.localizeme.R;
import com.torranor.localizeme.adapters.HistoricoEncomendaAdapter;
import com.torranor.localizeme.asynctask.CadEncomendaApiAsync;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.utils.InterstitialAdSense;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;

public class HistoricoEncomendaActivity extends AppCompatActivity {

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.txtDescrica)
    TextView txtDescricao;
    @BindView(R.id.txtQuantidadeDias)
    TextView txtQuantDias;

    HistoricoEncomendaAdapter adapter;
    /**
     * Set only in onCreate from the intent extra and read by every menu action afterwards; it
     * stays null when the caller sends no "encomenda" extra.
     */
    Encomenda encomenda;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_historico);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra defaults to false, so the ad running flag is raised and the interstitial
        // initialised only when the caller asks for it; onPause and onStop lower the flag again.
        boolean adSense = getIntent().getBooleanExtra("adSense", false);
        if (adSense) {
            InterstitialAdSense.setIsAppRunning(true);
            new InterstitialAdSense(HistoricoEncomendaActivity.this).init();
        }

        encomenda = (Encomenda) getIntent().getSerializableExtra("encomenda");
        if (encomenda != null) {
            // The serialized object's id is replaced by the "id" extra, or 0 when that extra is
            // absent; the later save and delete calls act on this id.
            encomenda.setId(getIntent().getLongExtra("id", 0));

            Log.i("Encomenda", encomenda.getCode());
            Log.i("Encomenda", encomenda.getId().toString());

            txtDescricao.setText(encomenda.getDescricao());

            quantDias();

            // The adapter receives the whole parcel, and its data set is what the share action
            // walks through later.
            adapter = new HistoricoEncomendaAdapter(HistoricoEncomendaActivity.this, encomenda);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A tap only logs the event's id, code and timestamp in milliseconds; nothing
                    // else happens.
                    Historico item = (Historico) adapterView.getItemAtPosition(i);
                    Log.i("historico", item.getId().toString());
                    Log.i("historico", item.getCode());
                    Log.i("historico", new Long(item.getData().getTime()).toString());
                }
            });

        }
    }

    /**
     * Builds the header from the oldest Historico for this code (data ascending). Its date is
     * treated as the posting date and counted up to now; the newest event is used elsewhere for
     * the map. Without any Historico the header stays empty.
     */
    private void quantDias(){
        Historico historico = Select
                .from(Historico.class)
                .where( Condition.prop("code").eq(encomenda.getCode()) ) //Eq eh o equals
                .orderBy("data asc")
                .limit("1")
                .first();
        if (historico == null)
            return;
        // For example, an oldest event that is five days old gives the header "Postado há 5 dias -
        // " followed by that event's country, state and city text.
        long dias = FormatDate.intervaloEntreDatas(historico.getData(), new Date());

        Log.i("data1", historico.getData().toString());
        Log.i("dias", new Long(dias).toString());

        txtQuantDias.setText("Postado há " + dias + " dias - " + historico.getPaisEstadoCidade() );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.historico_encomenda, menu);
        // An archived parcel has its archive item hidden, so archiving is offered only once.
        if (encomenda.isArquivar())
            menu.findItem(R.id.action_arquivar).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
                // Edit passes the current parcel to the registration screen; "novo" below opens
                // the same screen with no extra.
                Intent i1 = new Intent(HistoricoEncomendaActivity.this, CadastroEncomendaActivity.class);
                i1.putExtra("encomenda", encomenda);
                startActivity(i1);
                break;
            case R.id.action_novo:
                Intent i = new Intent(HistoricoEncomendaActivity.this, CadastroEncomendaActivity.class);
                startActivity(i);
                break;
            case R.id.action_arquivar:
                // The flag is saved locally before the background task starts, and the toast
                // appears at once without waiting for that task.
                encomenda.setArquivar(true);
                encomenda.save();
                new CadEncomendaApiAsync(HistoricoEncomendaActivity.this).execute();
                ToastAlerta.showConfirm(HistoricoEncomendaActivity.this, getString(R.string.salvo_sucesso),  Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_delete:
                // Deleting the row leaves nothing to show, so the screen closes right after the
                // confirmation toast.
                encomenda.delete();
                ToastAlerta.showConfirm(HistoricoEncomendaActivity.this, getString(R.string.deletado_sucesso),  Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                finish();
                break;

            case R.id.action_share:
                // The text is a heading with the app name between "####" marks, then one "status,
                // formatted date" entry per adapter event, each followed by a blank line.
                StringBuilder txt = new StringBuilder("#### ");
                txt.append(getResources().getString(R.string.app_name));
                txt.append(" ####").append("\n\n");
                for (Historico r : adapter.getDataSet()){
                    txt.append(r.getStatus())
                            .append(", ")
                            .append(FormatDate.ToString(r.getData()))
                            .append("\n\n");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt.toString());
                // The plain-text MIME type lets any app that accepts ACTION_SEND text take the
                // history.
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            case R.id.action_copy_code:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "Copiado" is only the clip's label; the clipboard content is the bare tracking
                // code.
                ClipData clip = ClipData.newPlainText("Copiado", encomenda.getCode());
                clipboard.setPrimaryClip(clip);
                ToastAlerta.showConfirm(HistoricoEncomendaActivity.this, getString(R.string.copiado_area_tranferencia), Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_open_map:
                // The map opens at the location of the newest event (data desc), the opposite end
                // from the header's oldest event. Without any Historico nothing is opened.
                Historico historico = Select
                        .from(Historico.class)
                        .where( Condition.prop("code").eq(encomenda.getCode()) ) //Eq eh o equals
                        .orderBy("data desc")
                        .limit("1")
                        .first();

                if (historico != null) {
                    // The place text is appended to the query without encoding, so its spaces and
                    // commas reach Uri.parse as they are.
                    String map = "http://maps.google.co.in/maps?q=" + historico.getPaisEstadoCidade();
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(map));
                    // Setting the package sends the intent only to the maps app instead of letting
                    // the system choose a handler.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
                break;
        }
        // Each handled case breaks out of the switch and still returns the superclass's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad flag is cleared on both pause and stop, so it is down whenever the screen is not
        // in front.
        InterstitialAdSense.setIsAppRunning(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        InterstitialAdSense.setIsAppRunning(false);
    }
}
