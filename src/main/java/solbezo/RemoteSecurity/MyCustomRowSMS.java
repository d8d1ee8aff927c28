package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;
import Event.EventListenerList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// --------------------------------------------------------------------------------------------------------------
public class MyCustomRowSMS extends BaseAdapter {
	// custom_row_sms.
	
	// DATI DA VISUALIZZARE
	private ArrayList<datiSMS> SMS;
	/**
	 * Seleziona shows the check images and allows selection. SelezionaTutte starts every row
	 * selected.
	 */
	private boolean Seleziona=false,SelezionaTutte=false;
	
	// PER SELEZIONE E DESELEZIONE
	private boolean[] selected;
	
	private LayoutInflater mInflater;
	
	// PER GESTIONE EVENTI
	EventListenerList listeners = new EventListenerList();
	
	// COSTRUTTORE
	public MyCustomRowSMS(Context context,ArrayList<datiSMS> sms,boolean seleziona,boolean selezionaTutte) {
		// INIZIALIZZO IL LAYOUT
		mInflater = LayoutInflater.from(context);
		// PRENDO I DATI DA VISUALIZZARE
		SMS=sms;
		Seleziona=seleziona;
		SelezionaTutte=selezionaTutte;
		
		// SELEZIONO O DESELEZIONO
		selected=new boolean[SMS.size()];
		// selected is sized once here, so the SMS list must not change size afterwards.
		for (int i = 0; i< selected.length;i++)
			if (SelezionaTutte)
				selected[i]=true;
			else
				selected[i]=false;
	}

	@Override
	public int getCount() {
		return SMS.size();
	}

	@Override
	public Object getItem(int position) {
		return SMS.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView txtData, txtTesto;
		LinearLayout ly;
		ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final Drawable check = mInflater.getContext().getResources().getDrawable(R.drawable.check);
		final Drawable check_sel = mInflater.getContext().getResources().getDrawable(R.drawable.check_sel);
		
		//per intercettare la pressione sul pulsante
		final ViewHolder holder;
		if (convertView == null) {
			// nuova riga solo se non c'è una view da riutilizzare
			convertView = mInflater.inflate(R.layout.custom_row_sms, null);
			holder = new ViewHolder();
			
			holder.txtData = (TextView) convertView.findViewById(R.id.data);
			holder.txtTesto = (TextView) convertView.findViewById(R.id.testo);
			holder.image = (ImageView) convertView.findViewById(R.id.imageCheck);
			holder.ly = (LinearLayout) convertView.findViewById(R.id.ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final int index=position;
		
		// stampa i dati negli appositi oggetti
		String testo=SMS.get(position).getTestoSMS();
		holder.txtTesto.setText(testo);
		String data=SMS.get(position).getDataSMS();
		holder.txtData.setText(data);
		// Each bind shows the row's selected flag, set by the constructor or by a tap, so a choice
		// survives when the row is bound again.
		if (Seleziona){
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageDrawable(check);
			if(selected[index]){
				holder.image.setImageDrawable(check_sel);
				holder.image.setVisibility(View.VISIBLE);
			}
			else{
				holder.image.setImageDrawable(check);
			}
		}
		else
			holder.image.setVisibility(View.GONE);
		
		final ViewHolder currentHolder = holder;
		
		// azione al clic sul pulsante
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			// No check on Seleziona is needed here: when selection is off the image is GONE and
			// cannot be clicked.
			@Override
			public void onClick(View v) {
				if(selected[index]){
					selected[index]=false;
					currentHolder.image.setImageDrawable(check);
					// Events carry id 0. Only the command tells selection from deselection.
					fireActionEvent(new ActionEvent(this,0,"Deselezionato"));
				}
				else{
					selected[index]=true;
					currentHolder.image.setImageDrawable(check_sel);
					fireActionEvent(new ActionEvent(this,0,"Selezionato"));
				}
				
			}
		});
		
		// azione al clic sulla riga
		holder.ly.setOnClickListener(new View.OnClickListener() {
						
						// A tap on the row toggles just like a tap on the image, but only while
						// selection is active.
						@Override
						public void onClick(View v) {
							// solo se la selezione è attiva
							if(Seleziona){
								if(selected[index]){
									selected[index]=false;
									currentHolder.image.setImageDrawable(check);
									fireActionEvent(new ActionEvent(this,0,"Deselezionato"));
								}
								else{
									selected[index]=true;
									currentHolder.image.setImageDrawable(check_sel);
									fireActionEvent(new ActionEvent(this,0,"Selezionato"));
								}
							}
						}
					});
		
		return convertView;
	}
	
	/**
	 * Reflects the constructor's default or the last click for that position.
	 */
	public boolean getSelezioni(int pos){
		return selected[pos];
	}
	
	
	/**
	 * Listeners are called in reverse order of registration.
	 */
	protected void fireActionEvent(ActionEvent evt) {
		ActionListener[] listenerList = listeners.getListeners(ActionListener.class);
		for (int i = listenerList.length - 1; i >= 0; i--) {
			listenerList[i].actionPerformed(evt);
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		if (listeners != null) {
			listeners.remove(ActionListener.class, listener);
		}
	}

}
