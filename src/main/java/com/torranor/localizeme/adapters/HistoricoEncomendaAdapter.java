/*
 * Lists one parcel's tracking history: each Historico row whose code matches the Encomenda's code,
 * read once in the constructor, newest first. Each row shows status, formatted date and a status
 * image chosen from the entry's description; when the entry has a non-empty link, a button appears
 * that opens a popup whose single action views that link. The historico field is shared state:
 * getView overwrites it for every row it binds, so the button's click sets it again for its own
 * position before showing the popup, and the menu listener reads it when the action is chosen.
 */
package com.torranor.localizeme.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ubiquesoftlib.utils.FormatDate;

import com.torranor.localizeme.R;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.utils.EncomendaStatus;

import java.util.List;

public class HistoricoEncomendaAdapter extends BaseAdapter {

	private List<Historico> dataSet;
	private Context context;
	private LayoutInflater inflater;
	
	
	public HistoricoEncomendaAdapter(Context context, Encomenda encomenda) {
		super();
		// The arguments are the where clause, its bound code, group-by, order-by and limit; null
		// grouping and limit return every matching row.
		this.dataSet = Historico.find(Historico.class, "code = ?", new String[]{encomenda.getCode()},null,"data desc",null);
		this.context = context;
	}
	
	public List<Historico> getDataSet() {
		// Returns the adapter's own list rather than a copy, so changes made through it show after
		// notifyDataSetChanged.
		return dataSet;
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public Historico getItem(int position) {
		return dataSet.get(position);
	}
	
	public void removeItem(int position){
		// Removes from this adapter's list, with no database call here, then redraws; position
		// must lie between 0 and getCount() - 1 or the list throws IndexOutOfBoundsException.
		dataSet.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
	  * Package-private and reassigned on each getView, so it names the clicked entry only right
	  * after the click handler sets it.
	  */
	 Historico historico;
	
	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_historico, null);
			convertView.setTag(viewHolder);
			viewHolder = populaComponetes(viewHolder, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		historico = getItem(i);
		if(historico.getLink() != null && historico.getLink().length() > 0){
			viewHolder.linearLayoutBtn.setVisibility(View.VISIBLE);
			final ViewHolder finalViewHolder = viewHolder;
			// The listener is replaced on every bind and captures this call's position i, so a
			// recycled button targets the row it now shows.
			viewHolder.imageViewShared.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					historico = getItem(i);
					showPopupMenu(finalViewHolder.imageViewShared);
				}
			});
		}else{
			// Entries with a null or empty link hide the whole button area.
			viewHolder.linearLayoutBtn.setVisibility(View.GONE);
		}
		
		
		
		viewHolder.txtStatus.setText(historico.getStatus());
		viewHolder.txtData.setText(FormatDate.ToString(historico.getData(),"dd/MM/yyyy HH:mm:ss"));
		EncomendaStatus.selecionaImage(viewHolder.imageView,historico.getDescricao());
		return convertView;
	}
	
	
	private ViewHolder populaComponetes(ViewHolder holder, View convertView) {

		holder.txtStatus = convertView.findViewById(R.id.txtStatus);
		holder.txtData = convertView.findViewById(R.id.txtData);
		holder.imageView = convertView.findViewById(R.id.imgView);
		holder.imageViewShared = convertView.findViewById(R.id.imageViewShared);
		holder.linearLayoutBtn = convertView.findViewById(R.id.linearLayoutBtn);

		return holder;
	}
	
	static class ViewHolder {
		TextView txtStatus;
		TextView txtData;
		ImageView imageView;
		ImageView imageViewShared;
		LinearLayout linearLayoutBtn;
	}
	
	private void showPopupMenu(final View view) {
		
        PopupMenu popup = new PopupMenu(this.context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_historico_encomenda, popup.getMenu());
        MenuItem menuItem = popup.getMenu().findItem(R.id.action_ambiente_import);
        // The single menu item is retitled each time with the current entry's link title.
        menuItem.setTitle(historico.getLinkTitle());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());       
        popup.show();
    }
	
	class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	 	    		       
       
	        @Override
	        public boolean onMenuItemClick(MenuItem menuItem) {
	        	boolean isClick = true;
	            switch (menuItem.getItemId()) {
		            case R.id.action_ambiente_import:
		            	Intent i = new Intent(Intent.ACTION_VIEW);
		                // Opens whatever link historico holds at click time, which the button's
		                // handler set to the clicked row.
		                i.setData(Uri.parse(historico.getLink()));
		                context.startActivity(i);
		                break;
		            default:
		            	isClick = false;
		            	break;
	            }
	            
	            return isClick;
	        }

	    }
}
