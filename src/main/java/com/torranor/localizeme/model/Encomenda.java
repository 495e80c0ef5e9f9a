package com.torranor.localizeme.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * A tracked parcel: its tracking code, the user's description, when it was saved and whether it
 * is archived.
 */
public class Encomenda extends SugarRecord implements Serializable {

    private String code;
    private String descricao;
    private Date data;
    private boolean arquivar;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public boolean isArquivar() {
        return arquivar;
    }

    public void setArquivar(boolean arquivar) {
        this.arquivar = arquivar;
    }
}
