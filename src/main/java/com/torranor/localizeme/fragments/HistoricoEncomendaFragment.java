/*
 * Shows the tracking history of one parcel taken from the hosting activity's intent. The screen
 * shows the parcel's description, the number of days since its oldest history row together with
 * the location of its newest row, and a list of rows built by HistoricoEncomendaAdapter. The
 * options menu acts on the same parcel object: create or edit through the registration screen,
 * delete, archive and sync, copy the code, share the history as text, or open the latest location
 * in the maps app. The encomenda field is set in onCreateView and read by the menu handlers.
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
import com.torranor.localizeme.adapters.HistoricoEncomendaAdapter;
import com.torranor.localizeme.asynctask.CadEncomendaApiAsync;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;

public class HistoricoEncomendaFragment extends Fragment {

    @BindView(R.id.listView)
    ListView listView;

    Encomenda encomenda;
    @BindView(R.id.txtDescrica)
    TextView txtDescricao;
    @BindView(R.id.txtQuantidadeDias)
    TextView txtQuantDias;

    HistoricoEncomendaAdapter adapter;

    public static HistoricoEncomendaFragment newInstance() {
        return new HistoricoEncomendaFragment();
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

        // The parcel arrives serialized under "encomenda", and its database id comes separately
        // under "id". setId restores that id before the object is used by the delete and save
        // calls below; a missing id becomes 0.
        encomenda = (Encomenda) getActivity().getIntent().getSerializableExtra("encomenda");

        // Without a parcel the screen stays blank: no description, no day count and no adapter.
        if (encomenda != null) {
            encomenda.setId(getActivity().getIntent().getLongExtra("id", 0));
            Log.i("Encomenda", encomenda.getCode());
            Log.i("Encomenda", encomenda.getId().toString());

            txtDescricao.setText(encomenda.getDescricao());

            quantDias();

            adapter = new HistoricoEncomendaAdapter(getActivity(), encomenda);
            listView.setAdapter(adapter);
            // Tapping a row only logs its id, code and timestamp; it changes nothing on screen.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                    Historico item = (Historico) adapterView.getItemAtPosition(position);
                    Log.i("historico", item.getId().toString());
                    Log.i("historico", item.getCode());
                    Log.i("historico", new Long(item.getData().getTime()).toString());
                }
            });
        }

        return view;
    }

    /**
     * Finds the oldest and newest history rows for this parcel's code by sorting on data in each
     * direction and taking the first row. The day count runs from the oldest row to now. For
     * example, a first row five days old gives "Postado há 5 dias - " followed by the newest row's
     * location.
     */
    private void quantDias() {
        Historico historico =
            Select.from(Historico.class).where(Condition.prop("code").eq(encomenda.getCode()))
                .orderBy("data asc").limit("1").first();

        Historico historicoRecente =
            Select.from(Historico.class).where(Condition.prop("code").eq(encomenda.getCode()))
                .orderBy("data desc").limit("1").first();

        // Both queries use the same filter, so when an oldest row exists a newest row exists too;
        // that is why only historico is null-checked.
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
        // Hides the archive item once the parcel is archived, so the action isn't offered again.
        if (encomenda.isArquivar()) {
            menu.findItem(R.id.action_arquivar).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Every case breaks to the superclass call at the end, so the result comes from the
        // superclass even for items handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.action_novo:
                // Opens the registration screen with no extra, unlike action_edit, which passes
                // the parcel under the same "encomenda" key that this fragment reads.
                i = new Intent(getActivity(), CadastroEncomendaActivity.class);
                startActivity(i);
                break;
            case R.id.action_edit:
                i = new Intent(getActivity(), CadastroEncomendaActivity.class);
                i.putExtra("encomenda", encomenda);
                startActivity(i);
                break;
            case R.id.action_delete:
                // The activity closes right after the delete, so this screen never goes on showing
                // the removed parcel.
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

                // Adds one block per history row, in the adapter's order, as "status, formatted
                // date" followed by a blank line, under a header line with the app name.
                for (Historico r : adapter.getDataSet()) {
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
                // The archived flag is saved locally before CadEncomendaApiAsync starts. The toast
                // appears at once and does not wait for that task to finish.
                encomenda.setArquivar(true);
                encomenda.save();
                new CadEncomendaApiAsync(getActivity()).execute();

                ToastAlerta.showConfirm(getActivity(), getString(R.string.salvo_sucesso),
                    Gravity.BOTTOM, ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_copy_code:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
                // Only the tracking code is copied; "Copiado" is the clip's label, not part of the
                // copied text.
                ClipData clip = ClipData.newPlainText("Copiado", encomenda.getCode());
                clipboard.setPrimaryClip(clip);

                ToastAlerta.showConfirm(getActivity(),
                    getString(R.string.copiado_area_tranferencia), Gravity.BOTTOM,
                    ToastAlerta.LENGTH_SHORT);
                break;

            case R.id.action_open_map:

                // Runs the same newest-row query as quantDias; if the parcel has no history, the
                // item does nothing.
                Historico historico =
                    Select.from(Historico.class)
                        .where(Condition.prop("code").eq(encomenda.getCode()))
                        .orderBy("data desc").limit("1").first();

                if (historico != null) {
                    String map =
                        "http://maps.google.co.in/maps?q=" + historico.getPaisEstadoCidade();
                    i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(map));
                    // setPackage restricts the view intent to the maps app package, so no app
                    // chooser is offered.
                    i.setPackage("com.google.android.apps.maps");
                    startActivity(i);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
