package com.torranor.localizeme.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * One tracking event of a parcel from the international (Global) service, as the API sends it.
 */
public class HistoricoIn extends SugarRecord implements Serializable {

    private String code;
    private Date data;
    private String status;
    private String descricao;
    private String paisEstadoCidade;
    private String link;
    private String linkTitle;

    public String getCode() {
        return code;
    }

    public Date getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getPaisEstadoCidade() {
        return paisEstadoCidade;
    }

    public String getLink() {
        return link;
    }

    public String getLinkTitle() {
        return linkTitle;
    }
}
