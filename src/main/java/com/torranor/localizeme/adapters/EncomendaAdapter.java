/*
 * Supplies a list view with the Encomenda rows whose arquivar column equals the valor given at
 * construction, read through the ORM query builder and sorted by the list_preference_ordenacao
 * preference. The constructor and every notifyDataSetChanged call rebuild dataSet through
 * ordernacao, so the adapter never holds a list handed in by a caller. getView reuses row views
 * through the ViewHolder kept in each view's tag, writes the description, and passes the rest of
 * the row to selecionaImage, which looks up the parcel's newest tracking entry by its code.
 */
package com.torranor.localizeme.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ubiquesoftlib.utils.FormatDate;

import com.torranor.localizeme.R;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.torranor.localizeme.utils.EncomendaStatus;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class EncomendaAdapter extends BaseAdapter{

	private List<Encomenda> dataSet;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Value compared with the arquivar column in both orderings; rows holding any other value are
	 * left out of dataSet.
	 */
	private int valor;
	
	public EncomendaAdapter(Context context,int valor) {
		super();
		this.context = context;
		this.valor = valor;
		ordernacao();
	}
	
	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public Encomenda getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same id can point to a different parcel after a reload
		// reorders or shortens dataSet.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on every call but only used when no recycled view is passed in.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		final Encomenda encomenda = dataSet.get(position);
		Log.i("encomenda", Boolean.toString(encomenda.isArquivar()));
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_encomenda, null);
			// Setting the tag before the fields are filled still works because populaComponetes
			// fills and returns the same holder object.
			convertView.setTag(viewHolder);
			viewHolder = populaComponetes(viewHolder, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
				
		
		viewHolder.txtDescricao.setText(encomenda.getDescricao());
		selecionaImage(viewHolder, encomenda);
		return convertView;
	}
	
	private ViewHolder populaComponetes(ViewHolder holder, View convertView) {

		holder.txtDescricao = convertView.findViewById(R.id.txtDescricao);
		holder.txtCodeRastreio = convertView.findViewById(R.id.txtCodeRastreio);
		holder.txtData = convertView.findViewById(R.id.txtData);
		holder.txtStatus = convertView.findViewById(R.id.txtStatus);
		holder.imageView = convertView.findViewById(R.id.imgView);

		return holder;
	}
	
	static class ViewHolder {
		TextView txtDescricao;
		TextView txtCodeRastreio;
		TextView txtData;
		TextView txtStatus;
		ImageView imageView;
	}	
	
	/**
	 * Shows the newest Historico for the code, or the newest HistoricoIn when no Historico exists.
	 * If neither exists, the row shows only the parcel's code, so a recycled row keeps nothing of
	 * the previous item.
	 */
	private void selecionaImage(ViewHolder viewHolder, Encomenda encomenda){
		Log.i("code",encomenda.getCode());
		// Both lookups run on every bind, each giving at most the single newest row by data for
		// this code; the HistoricoIn result is used only when no Historico row exists.
		Historico historico = Select.from(Historico.class).where(Condition.prop("code").eq(encomenda.getCode())).orderBy("data desc").limit("1").first();
		HistoricoIn historicoIn = Select.from(HistoricoIn.class).where(Condition.prop("code").eq(encomenda.getCode())).orderBy("data desc").limit("1").first();
			if(historico != null){
				viewHolder.txtData.setText(FormatDate.ToString(historico.getData(), "dd/MM/yyyy HH:mm:ss"));
				viewHolder.txtStatus.setText(historico.getStatus());
				viewHolder.txtCodeRastreio.setText(historico.getCode());
				EncomendaStatus.selecionaImage(viewHolder.imageView,historico.getDescricao());
			}else if(historicoIn != null){
				viewHolder.txtData.setText(FormatDate.ToString(historicoIn.getData(), "dd/MM/yyyy HH:mm:ss"));
				viewHolder.txtStatus.setText(historicoIn.getStatus());
				viewHolder.txtCodeRastreio.setText(historicoIn.getCode());
				EncomendaStatus.selecionaImage(viewHolder.imageView,historicoIn.getDescricao());
			}else{
				viewHolder.txtData.setText("");
				viewHolder.txtStatus.setText("");
				viewHolder.txtCodeRastreio.setText(encomenda.getCode());
				viewHolder.imageView.setImageDrawable(null);
			}
	}	
	

	/**
	 * Every notification re-reads the rows before telling the observers, so database changes show
	 * without giving the adapter a new list.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Reloading before calling super means observers that redraw already read the new dataSet.
		ordernacao();
		super.notifyDataSetChanged();
	}
	
	private void ordernacao (){

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The preference is kept as text and parsed as a decimal number; when it is unset the
        // default "0" applies, and a non-numeric value throws NumberFormatException.
        Long ordenacao = new Long(sharedPrefs.getString("list_preference_ordenacao", "0"));

        // Only 0 and 1 have a case; any other value leaves dataSet unchanged.
        switch (ordenacao.intValue()) {
            case 0:
                // 0 puts the newest parcel first, so one added today shows above one added last
                // week.
                this.dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq(valor)).orderBy("data desc").list();
                break;
            case 1:
                // 1 sorts by description from A to Z, as SQL orders that text column.
                this.dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq(valor)).orderBy("descricao asc").list();
                break;
        }
	}

	
}
