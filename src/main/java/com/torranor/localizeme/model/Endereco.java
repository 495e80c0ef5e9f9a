package com.torranor.localizeme.model;

import java.io.Serializable;

/**
 * An address found by the CEP search, filled by Gson from the API's answer.
 */
public class Endereco implements Serializable {

    private String logradouro;
    private String bairro;
    private String localidade;
    private String uf;
    private String cep;

    public String getLogradouro() {
        return logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getUf() {
        return uf;
    }

    public String getCep() {
        return cep;
    }
}
