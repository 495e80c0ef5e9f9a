/*
 * Shows a list of Endereco objects supplied by the caller, one labelled text line per field, and
 * turns a tap on a row into a popup menu for sharing the address or opening it in the Google Maps
 * app. The list is kept by reference and is never reloaded here. The row's click handler copies
 * its address into the endereco field before showing the menu, and MyMenuItemClickListener reads
 * that field when an item is chosen, so the tap must come before any menu action.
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
import android.widget.TextView;

import com.torranor.localizeme.R;
import com.torranor.localizeme.model.Endereco;

import java.util.List;

public class EnderecoAdapter extends BaseAdapter{
	private Context context;
	private List<Endereco> dataSet;
	private LayoutInflater inflater;
	
	public EnderecoAdapter(Context context, List<Endereco> dataSet) {
		super();
		this.dataSet = dataSet;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dataSet.size();		
	}

	@Override
	public Endereco getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Address of the last tapped row, read by the menu listener; it stays null until a row is
	 * tapped. The local in getView has the same name, which is why the click handler assigns
	 * through EnderecoAdapter.this.
	 */
	private Endereco endereco;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		final Endereco endereco = dataSet.get(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.row_endereco, null);
			viewHolder = new ViewHolder();              
			viewHolder.txtlocalidade = convertView.findViewById(R.id.txtLocalidade);
			viewHolder.txtlogradouro = convertView.findViewById(R.id.txtLogradouro);
			viewHolder.txtbairro = convertView.findViewById(R.id.txtBairro);
			viewHolder.txtuf = convertView.findViewById(R.id.txtUf);
			viewHolder.txtcep = convertView.findViewById(R.id.txtCep);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each line gets a fixed label; a null field prints as the text null, as Java string
		// concatenation does.
		viewHolder.txtlogradouro.setText("End.: " +endereco.getLogradouro());
		viewHolder.txtbairro.setText("Bairro: " + endereco.getBairro());
		viewHolder.txtlocalidade.setText("Localidade: " + endereco.getLocalidade());			
		viewHolder.txtuf.setText("UF: " + endereco.getUf());
		viewHolder.txtcep.setText("Cep: " + endereco.getCep());
		// A tap on the row offers share and open map for this row's address.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new listener is set on every bind and captures this call's endereco, so a
				// recycled row always offers the address it now shows.
				EnderecoAdapter.this.endereco = endereco;
				showPopupMenu(view);
			}
		});
		
		return convertView;
	}
	
	
	static class ViewHolder{
		TextView txttipo,txtlogradouro,txtnumero,txtbairro,txtlocalidade,txtuf,txtcep;
	}	
		
	private void showPopupMenu(final View view) {
	        
	        PopupMenu popup = new PopupMenu(this.context, view);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.menu_endereco, popup.getMenu());
	        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
	       
	        popup.show();
	    }
	
	class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	 	    	
	        public MyMenuItemClickListener() {
	        	
	        }	       
	        
	        @Override
	        public boolean onMenuItemClick(MenuItem menuItem) {
	        	boolean isClick = true;
	            switch (menuItem.getItemId()) {
		            case R.id.action_share:
		            	// The shared text joins street, district, postal code and locality with
		            	// commas; the UF field is not part of it.
		            	final String endereco_share = endereco.getLogradouro() + ", " + endereco.getBairro() + ", " + endereco.getCep() + ", " + endereco.getLocalidade();
		                Intent sendIntent = new Intent();
		                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		                sendIntent.putExtra(Intent.EXTRA_TEXT,endereco_share);
		                sendIntent.setType("text/plain");
		                // The chooser lets the user pick the receiving app and is titled with the
		                // compartilhar_por string.
		                context.startActivity(Intent.createChooser(sendIntent,context.getString(R.string.compartilhar_por)));
		                break;
		            case R.id.action_open_map:
		            	// The fields go into the q query parameter as plain text, in the same
		            	// order as the shared text but with a Cep label before the postal code.
		            	String map = "http://maps.google.co.in/maps?q=" + endereco.getLogradouro() + ", " +  endereco.getBairro() + ", Cep: " + endereco.getCep() + ", " + endereco.getLocalidade();
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
		                // Limiting the intent to the Maps package means startActivity throws
		                // ActivityNotFoundException when that app is not installed.
		                intent.setPackage("com.google.android.apps.maps");
		                context.startActivity(intent);
		                break;
		            default:
		            	// Returning false for any other item tells the popup the click was not
		            	// handled here.
		            	isClick = false;
		            	break;
	            }
	            
	            return isClick;
	        }

	    }
}
