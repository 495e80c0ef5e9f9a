/*
 * Shows a ListView whose EncomendaAdapter is built from the "valor" argument that newInstance
 * stores. A tap starts HistoricoEncomendaInActivity with the tapped parcel and its id as extras.
 * The adapter is created in onCreateView and refreshed in onResume, so the view must exist before
 * the fragment resumes.
 */
package com.torranor.localizeme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torranor.localizeme.activitys.HistoricoEncomendaInActivity;
import com.torranor.localizeme.adapters.EncomendaAdapter;
import com.torranor.localizeme.model.Encomenda;

/**
 * List of the parcels whose arquivar column equals the "valor" argument (0 active, 1 archived).
 * A tap opens the parcel's history.
 */
public class EncomendaFragment extends Fragment {

    EncomendaAdapter adapter;

    public static EncomendaFragment newInstance(int valor) {
        EncomendaFragment fragment = new EncomendaFragment();
        Bundle args = new Bundle();
        args.putInt("valor", valor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // getArguments() is only filled by newInstance. A fragment made with the plain constructor
        // would fail here on a null bundle.
        adapter = new EncomendaAdapter(getActivity(), getArguments().getInt("valor"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Encomenda encomenda = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), HistoricoEncomendaInActivity.class);
                intent.putExtra("encomenda", encomenda);
                // The id is sent on its own as well as inside the serialized parcel. The history
                // tests read it back with getLongExtra("id").
                intent.putExtra("id", encomenda.getId());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Archiving, deleting or saving elsewhere shows when the list comes back.
        adapter.notifyDataSetChanged();
    }
}
