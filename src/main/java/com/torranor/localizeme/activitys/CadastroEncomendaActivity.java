package com.torranor.localizeme.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torranor.localizeme.alertdialog.CadastroEncomendaAlertDialog;
import com.torranor.localizeme.model.Encomenda;

/**
 * Hosts the registration dialog: a new parcel without the "encomenda" extra, an edit of that
 * parcel with it. The screen closes with the dialog.
 */
public class CadastroEncomendaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Encomenda encomenda = (Encomenda) getIntent().getSerializableExtra("encomenda");
        CadastroEncomendaAlertDialog dialog = new CadastroEncomendaAlertDialog(this, encomenda);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
