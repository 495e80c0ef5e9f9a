/*
 * Chooses the icon for a tracking event by matching its description against a fixed set of known
 * texts, which mixes Portuguese postal phrases with English carrier event codes.
 */
package com.torranor.localizeme.utils;

import android.widget.ImageView;

import com.torranor.localizeme.R;

import java.util.Locale;

public class EncomendaStatus {

    /**
     * Matches the whole lowercased text exactly, so extra spaces or other wording fall back to
     * ic_default. It lowercases in the root locale, so codes such as "SIGNIN" match on any device.
     * A null description throws.
     */
    public static void selecionaImage(ImageView ic_rastreio, String camposDescricao) {
        String descricao = camposDescricao.toLowerCase(Locale.ROOT);
        switch (descricao) {
            // Example: "Shipment Confirmation" lowercases to this label and shows ic_confirmation.
            case "shipment confirmation":
                ic_rastreio.setImageResource(R.drawable.ic_confirmation);
                break;
            // Shares ic_aguardando with the longer Portuguese waiting phrase further down.
            case "wait4pickup": // aguardando retirada
                ic_rastreio.setImageResource(R.drawable.ic_aguardando);
                break;
            case "objeto postado": // Postado
                ic_rastreio.setImageResource(R.drawable.ic_box);
                break;
            case "objeto entregue ao destinatário": // entrege
                ic_rastreio.setImageResource(R.drawable.ic_entregue);
                break;
            // An English code mapped to the same ic_entregue icon as the Portuguese delivered
            // phrase above.
            case "signin": // entrege
                ic_rastreio.setImageResource(R.drawable.ic_entregue);
                break;
            case "objeto saiu para entrega ao destinatário": // saiu para entrega
                ic_rastreio.setImageResource(R.drawable.ic_saiu_entrega);
                break;
            case "objeto saiu da unidade internacional": // saiu da unidade
                ic_rastreio.setImageResource(R.drawable.ic_saiu_unidade_internacional);
                break;
            case "hand over to airline":
                ic_rastreio.setImageResource(R.drawable.ic_entregue_companhia_aerea);
                break;
            // An underscored code that shares the international departure icon with the Portuguese
            // phrase above.
            case "depart_from_original_country":
                ic_rastreio.setImageResource(R.drawable.ic_saiu_unidade_internacional);
                break;
            case "objeto encaminhado": // em rota
                ic_rastreio.setImageResource(R.drawable.ic_onibus);
                break;
            // Shares ic_onibus with the forwarded case above.
            case "pickedup": // coleta
                ic_rastreio.setImageResource(R.drawable.ic_onibus);
                break;
            case "objeto recebido pelos correios do brasil": // recebido pelos correios
                ic_rastreio.setImageResource(R.drawable.ic_recebido_correio);
                break;

            // This label and the next one end with a period, which the description must also carry
            // to match.
            case "objeto não localizado no fluxo postal.": //Não localizado
                ic_rastreio.setImageResource(R.drawable.ic_nao_localizado);
                break;
            case "objeto ainda não chegou à unidade.":
                ic_rastreio.setImageResource(R.drawable.ic_processo_lento);
                break;

            case "tentativa de entrega não efetuada":
                ic_rastreio.setImageResource(R.drawable.ic_erro_tentativa);
                break;
            case "objeto aguardando retirada no endereço indicado":
                ic_rastreio.setImageResource(R.drawable.ic_aguardando);
                break;
            case "objeto roubado":
                ic_rastreio.setImageResource(R.drawable.ic_roubado);
                break;
            // Accented letters must match as written, so "destinatario ausente" without the accent
            // falls to ic_default.
            case "destinatário ausente":
                ic_rastreio.setImageResource(R.drawable.ic_ausente);
                break;
            // Any unmatched text, including an empty string, shows ic_default.
            default:
                ic_rastreio.setImageResource(R.drawable.ic_default);
        }
    }

}
