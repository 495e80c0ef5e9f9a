/*
 * Sugar ORM record for the table atualizahistorico that stores a single boolean flag, read and
 * written through its getter and setter.
 */
package com.torranor.localizeme.model;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "atualizahistorico")
public class AtualizaHistorico extends SugarRecord implements Serializable {


    private boolean atualizado;

    public boolean isAtualizado() {
        return atualizado;
    }

    public void setAtualizado(boolean atualizado) {
        this.atualizado = atualizado;
    }

}
