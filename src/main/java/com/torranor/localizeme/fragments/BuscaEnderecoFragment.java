/*
 * Shows a search screen with a banner ad, a text field and a button. Pressing the button with
 * non-empty text starts a GetEnderecoCep task, which calls a remote address API off the main
 * thread and fills the list with the parsed results. The task's four callbacks pass data to each
 * other through the task's own fields (enderecoList, progress) and also touch the fragment's bound
 * views, so those views must be bound before any search starts.
 */
package com.torranor.localizeme.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import br.com.ubiquesoflib.alertaMensagem.ToastAlerta;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torranor.localizeme.R;
import com.torranor.localizeme.adapters.EnderecoAdapter;
import com.torranor.localizeme.model.Endereco;
import com.torranor.localizeme.utils.PreferenceUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds only the views bound by ButterKnife; each search creates its own task instance, so no
 * search state is kept on the fragment itself.
 */
public class BuscaEnderecoFragment extends Fragment {

    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.btnBuscar)
    Button btnBuscar;
    @BindView(R.id.editTextEnderecoCep)
    EditText enderecoOrCep;
    @BindView(R.id.listView)
    ListView listView;

    public BuscaEnderecoFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments because the fragment reads nothing from a Bundle.
     */
    public static BuscaEnderecoFragment newInstance() {
        return new BuscaEnderecoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_busca_enderecoorcep, container, false);

        // Must run before any bound field is used: adView, btnBuscar, enderecoOrCep and listView
        // stay null until this call.
        ButterKnife.bind(this, view);

        AdRequest adRequest = new AdRequest.Builder()
            .build();

        adView.loadAd(adRequest);

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored with no feedback, but text made only of spaces still
                // passes, since only the length is tested: "  " has length 2.
                if (enderecoOrCep.getText() != null &&
                    enderecoOrCep.getText().toString().length() > 0) {
                    // The text is read at click time and handed to a new task, because an
                    // AsyncTask instance can be executed only once.
                    new GetEnderecoCep(enderecoOrCep.getText().toString()).execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Runs one address search: UI setup in onPreExecute, the HTTP call and parsing in
     * doInBackground, and the toast and list update in onPostExecute. The Integer result carries
     * the HTTP status code, or 0 when the call threw before a response arrived.
     */
    class GetEnderecoCep extends AsyncTask<Object, Integer, Integer> {

        private String endereco;
        /**
         * Starts empty so onPostExecute can always build an adapter; ConvertJson replaces it only
         * when parsing succeeds.
         */
        List<Endereco> enderecoList = new ArrayList<>();
        private ProgressDialog progress;

        public GetEnderecoCep(String endereco) {
            this.endereco = endereco;
        }

        @Override
        public void onPreExecute() {
            // The button stays disabled while the search runs so only one search is active from
            // this screen; onPostExecute, or onCancelled after Cancel, enables it again.
            btnBuscar.setEnabled(false);
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pesquisando));
            // The dialog is not cancelable by back or an outside touch, so this button is the only
            // way to stop a search from the dialog.
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getActivity().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) asks to interrupt the background thread; after that
                        // onCancelled runs instead of onPostExecute, so the dialog has to be
                        // dismissed here.
                        cancel(true);
                        progress.dismiss();
                    }
                });
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            Integer result = 0;
            try {

                // Each of the connect, write and read phases may take up to 60 seconds, so a slow
                // server can keep the dialog open for minutes.
                OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

                // The base URL comes from preferences, with a default used when none is stored.
                // Only spaces in the search text are escaped, so "Rua A 10" becomes
                // "Rua%20A%2010". The final get() call sets the method, so the request goes out as
                // a GET carrying both headers.
                Request request = new Request.Builder()
                    .url(PreferenceUtils.getUrlApi(getActivity(), "https://api.correios-busca.example") + "/api/v1/correios/enderecocep/" + endereco.replace(" ", "%20"))
                    .head()
                    .addHeader("email", "user@mail.example")
                    .head()
                    .addHeader("senha", "YOUR_API_PASSWORD")
                    .get()
                    .build();

                Response response = client.newCall(request).execute();

                // The body is parsed only on 200, so any other code leaves enderecoList empty.
                if (response.code() == 200) {
                    ConvertJson(response.body().byteStream());
                }
                // The code is returned even when it is not 200; if execute throws, this line is
                // skipped and result stays 0.
                result = response.code();

            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any value other than 200, including the 0 left by an exception, shows the alert
            // toast.
            if (result == 200) {
                ToastAlerta.showInfor(getActivity(), getString(R.string.salvo_sucesso),
                    Gravity.BOTTOM, ToastAlerta.LENGTH_LONG);
            } else {
                ToastAlerta.showAlert(getActivity(),
                    getString(R.string.confira_numero_registro), Gravity.BOTTOM,
                    ToastAlerta.LENGTH_LONG);
            }

            btnBuscar.setEnabled(true);

            // A new adapter is set after every completed search, so a failed search replaces
            // earlier results with an empty list.
            listView.setAdapter(new EnderecoAdapter(getActivity(), enderecoList));
            progress.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Only the button needs restoring, because the Cancel handler has already dismissed
            // the dialog.
            btnBuscar.setEnabled(true);
        }

        /**
         * Reads the response as UTF-8 and maps a JSON array into Endereco objects, reading dates
         * with the pattern yyyy-MM-dd'T'HH:mm:ss. On any error the exception is logged and
         * enderecoList keeps its empty initial value.
         */
        private void ConvertJson(InputStream json) {
            try {
                //isso aqui transforma o json em um objeto
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");//formatando a data do Json
                Gson gson = gsonb.create();
                final Reader ret = new InputStreamReader(json, Charset.forName("UTF-8"));

                // Arrays.asList returns a fixed-size list backed by the array, so adding to it or
                // removing from it throws UnsupportedOperationException.
                enderecoList =
                    Arrays.asList(gson.fromJson(ret, Endereco[].class));
                ret.close();
            } catch (Exception e) {
                Log.i(this.getClass().getSimpleName(), e.toString());
            }
        }
    }
}
