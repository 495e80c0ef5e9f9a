/*
 * Shows a dialog form for registering or editing a tracked package by a 13-character code and an
 * optional description. When built with an existing Encomenda, the fields are pre-filled and the
 * code field is locked. On save, the input is upper-cased into a fresh Encomenda and matched by
 * code against the local database, so an existing row's id is reused. It is then handed to
 * GetEncomendaApiAsync, which looks the code up remotely and saves the package only if results
 * come back.
 */
package com.torranor.localizeme.alertdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.ubiquesoflib.alertaMensagem.ToastAlerta;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torranor.localizeme.R;
import com.torranor.localizeme.asynctask.GetEncomendaApiAsync;
import com.torranor.localizeme.model.Encomenda;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;

public class CadastroEncomendaAlertDialog extends AlertDialog {
    private Activity activity;
    @BindView(R.id.editTextCodeEncomenda)
    EditText codEncomenda;
    @BindView(R.id.editTextDescricao)
    EditText descricao;
    @BindView(R.id.btnSalvar)
    Button btnSalvar;
    @BindView(R.id.btnCancelar)
    Button btnCancelar;
    public static String qrcode;
    /**
     * Null for a new registration. The save handler overwrites it with the database row matching
     * the entered code, or null if there is none.
     */
    Encomenda encomenda;

    public CadastroEncomendaAlertDialog(Activity activity, Encomenda encomenda) {
        super(activity);
        this.activity = activity;
        this.encomenda = encomenda;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_encomenda);
        ButterKnife.bind(this);
        setTitle(activity.getString(R.string.cadastro_encomenda));
        if (encomenda != null) {
            codEncomenda.setText(encomenda.getCode());
            codEncomenda.setEnabled(false); //não salva altteração de codigo.
            descricao.setText(encomenda.getDescricao());
        }

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 13 characters pass, e.g. "AB123456789BR". A
                // 12- or 14-character entry only shows the hint and nothing is sent.
                if (codEncomenda.getText() == null || codEncomenda.getText().toString().length() != 13) {
                    ToastAlerta.showInfor(activity, "Digite o c\u00f3digo de 13 d\u00edgitos", Gravity.BOTTOM, ToastAlerta.LENGTH_LONG);
                } else {
                    Encomenda encomendaTemp = new Encomenda();
                    encomendaTemp.setCode(codEncomenda.getText().toString().toUpperCase());
                    if (descricao.getText() == null || descricao.getText().toString().length() <= 0) {
                        // An empty description is replaced by the upper-cased code.
                        encomendaTemp.setDescricao(encomendaTemp.getCode());
                    } else {
                        encomendaTemp.setDescricao(descricao.getText().toString().toUpperCase());
                    }
                    encomendaTemp.setData(new Date());
                    // The lookup uses the upper-cased code. Copying the found id makes the later
                    // save() update that row instead of inserting a second row with the same code.
                    encomenda = Select.from(Encomenda.class).where(Condition.prop("code").eq(encomendaTemp.getCode())).first();
                    if (encomenda != null) encomendaTemp.setId(encomenda.getId());

                    // The widgets are passed so the task can disable the save button during the
                    // lookup and clear both fields on success.
                    new GetEncomendaApiAsync(activity, encomendaTemp, codEncomenda, descricao, btnSalvar).execute();
                }
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("retornol", "asda sda");
    }


}
