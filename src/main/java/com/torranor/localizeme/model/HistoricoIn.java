package com.torranor.localizeme.model;

/**
 * One tracking event of a parcel from the international (Global) service, as the API sends it.
 * Same fields as a Correios event, in a table of its own.
 */
public class HistoricoIn extends Historico {
}
