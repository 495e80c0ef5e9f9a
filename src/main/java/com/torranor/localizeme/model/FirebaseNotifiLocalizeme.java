/*
 * Sugar ORM record for the table firebaseNotifiLocalizeme that pairs a tracking code string with a
 * numeric code and a device id.
 */
package com.torranor.localizeme.model;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "firebaseNotifiLocalizeme")
public class FirebaseNotifiLocalizeme extends SugarRecord implements Serializable {

    private String codeRastreio;

    /**
     * Declared unique in the table schema, so no two rows can hold the same value; idDevice below
     * carries the same constraint.
     */
    @Column(name = "CODE", unique = true)
    private Long codigo;

    @Column(name = "ID_DEVICE", unique = true)
    private String idDevice;

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getCodeRastreio() {
        return codeRastreio;
    }

    public void setCodeRastreio(String codeRastreio) {
        this.codeRastreio = codeRastreio;
    }

    public Long getCodigo() {
        return codigo;
    }

    public void setCodigo(Long codigo) {
        this.codigo = codigo;
    }
}
