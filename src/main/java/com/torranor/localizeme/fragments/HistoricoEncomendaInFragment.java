/*
 * Shows the history of one parcel taken from the hosting activity's intent, in the same way as the
 * history screen, except that rows are HistoricoIn records shown through
 * HistoricoEncomendaInAdapter. onCreateView reads the parcel, sets its id, fills the description
 * and the day count, and binds the list. The menu handlers then act on that same encomenda field:
 * edit, create, delete, archive with sync, copy, share and open the map. The onPause and onStop
 * callbacks set InterstitialAdSense's app-running flag to false.
 */
package com.torranor.localizeme.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ubiquesoflib.alertaMensagem.ToastAlerta;
import br.com.ubiquesoftlib.utils.FormatDate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torranor.localizeme.R;
import com.torranor.localizeme.activitys.CadastroEncomendaActivity;
import com.torranor.localizeme.adapters.HistoricoEncomendaInAdapter;
import com.torranor.localizeme.asynctask.CadEncomendaApiAsync;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.HistoricoIn;
import com.torranor.localizeme.utils.InterstitialAdSense;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;

public class HistoricoEncomendaInFragment extends Fragment {

    @BindView(R.id.listView)
    ListView listView;

    Encomenda encomenda;
    @BindView(R.id.txtDescrica)
    TextView txtDescricao;
    @BindView(R.id.txtQuantidadeDias)
    TextView txtQuantDias;

    HistoricoEncomendaInAdapter adapter;

    public static HistoricoEncomendaInFragment newInstance() {
        return new HistoricoEncomendaInFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_historico, container, false);
        ButterKnife.bind(this, view);

        // Two extras are needed: the serialized parcel under "encomenda" and its database id under
        // "id". The id is put back with setId before any delete or save below, and it defaults to
        // 0 when the extra is absent.
        encomenda = (Encomenda) getActivity().getIntent().getSerializableExtra("encomenda");

        // When no parcel was passed, the views keep their layout defaults and the list has no
        // adapter.
        if (encomenda != null) {
            encomenda.setId(getActivity().getIntent().getLongExtra("id", 0));
            Log.i("Encomenda", encomenda.getCode());
            Log.i("Encomenda", encomenda.getId().toString());

            txtDescricao.setText(encomenda.getDescricao());

            quantDias();

            adapter = new HistoricoEncomendaInAdapter(getActivity(), encomenda);
            listView.setAdapter(adapter);
            // The click handler only logs the row's id, code and time in milliseconds.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                    HistoricoIn item = (HistoricoIn) adapterView.getItemAtPosition(position);
                    Log.i("historico", item.getId().toString());
                    Log.i("historico", item.getCode());
                    Log.i("historico", new Long(item.getData().getTime()).toString());
                }
            });
        }
        return view;
    }

    /**
     * Runs two queries with the same code filter, one sorted by data ascending and one descending,
     * each limited to one row. The oldest row gives the start date for the day count, and the
     * newest gives the location. A first row ten days old yields "Postado há 10 dias - " plus that
     * location.
     */
    private void quantDias() {

        HistoricoIn historico =
            Select.from(HistoricoIn.class).where(Condition.prop("code").eq(encomenda.getCode()))
                .orderBy("data asc").limit("1").first();

        HistoricoIn historicoRecente =
            Select.from(HistoricoIn.class).where(Condition.prop("code").eq(encomenda.getCode()))
                .orderBy("data desc").limit("1").first();

        // Checking only historico is enough, because the descending query matches the same rows
        // and cannot come back empty when the ascending one did not.
        if (historico != null) {
            long dias = FormatDate.intervaloEntreDatas(historico.getData(), new Date());
            Log.i("data1", historico.getData().toString());
            Log.i("dias", new Long(dias).toString());
            txtQuantDias.setText("Postado há " + dias + " dias" + " - " +
                historicoRecente.getPaisEstadoCidade());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.historico_encomenda, menu);
        // Once the parcel is archived, the archive item is hidden so it can't be chosen again.
        if (encomenda.isArquivar()) {
            menu.findItem(R.id.action_arquivar).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // No case returns early; each breaks to the superclass call, whose value is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.action_novo:
                i = new Intent(getActivity(), CadastroEncomendaActivity.class);
                startActivity(i);
                break;
            case R.id.action_edit:
                i = new Intent(getActivity(), CadastroEncomendaActivity.class);
                // Passes the parcel under "encomenda", the same key onCreateView reads.
                i.putExtra("encomenda", encomenda);
                startActivity(i);
                break;
            case R.id.action_delete:
                // The record is deleted before finish(), so the user goes back to the previous
                // screen as soon as it is removed.
                encomenda.delete();

                ToastAlerta.showConfirm(getActivity(), getString(R.string.deletado_sucesso),
                    Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                getActivity().finish();
                break;
            case R.id.action_share:
                StringBuilder txt = new StringBuilder()
                    .append("#### ")
                    .append(getResources().getString(R.string.app_name))
                    .append(" ####")
                    .append("\n\n");

                // Lists each HistoricoIn row in adapter order as "status, date" with a blank line
                // after it, below a header line made from the app name.
                for (HistoricoIn r : adapter.getDataSet()) {
                    txt.append(r.getStatus())
                        .append(", ")
                        .append(FormatDate.ToString(r.getData()))
                        .append("\n\n");
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt.toString());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                break;

            case R.id.action_arquivar:
                // The flag is set and saved locally, then CadEncomendaApiAsync starts; the toast
                // shows immediately and does not wait for that task's result.
                encomenda.setArquivar(true);
                encomenda.save();
                new CadEncomendaApiAsync(getActivity()).execute();

                ToastAlerta.showConfirm(getActivity(), getString(R.string.salvo_sucesso),
                    Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_copy_code:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
                // The clipboard gets only the tracking code, with "Copiado" as the clip label.
                ClipData clip = ClipData.newPlainText("Copiado", encomenda.getCode());
                clipboard.setPrimaryClip(clip);

                ToastAlerta.showConfirm(getActivity(),
                    getString(R.string.copiado_area_tranferencia), Gravity.BOTTOM,
                    ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_open_map:

                // Repeats the newest-row lookup from quantDias; if there is no history the item
                // has no effect.
                HistoricoIn historico =
                    Select.from(HistoricoIn.class)
                        .where(Condition.prop("code").eq(encomenda.getCode()))
                        .orderBy("data desc").limit("1").first();

                if (historico != null) {
                    String map =
                        "http://maps.google.co.in/maps?q=" + historico.getPaisEstadoCidade();
                    i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(map));
                    // The intent is bound to the maps app package, so Android offers no app
                    // chooser.
                    i.setPackage("com.google.android.apps.maps");
                    startActivity(i);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause as well as on stop, so the flag is already false when the screen is
        // only partly covered and onStop does not follow.
        InterstitialAdSense.setIsAppRunning(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set to false again on stop; nothing in this fragment sets the flag back to true.
        InterstitialAdSense.setIsAppRunning(false);
    }
}
