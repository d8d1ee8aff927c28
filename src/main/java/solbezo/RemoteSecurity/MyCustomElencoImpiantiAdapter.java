/*
 * Shows the saved panel connections as list rows, one per entry of a caller-owned list, and
 * reports taps on them to registered listeners. Each bind reuses a recycled row view when Android
 * hands one in and keeps its child views in a ViewHolder stored as the row's tag. The bind sets
 * the name text, the preferred star, and the colors for the panel in use. It also installs three
 * click listeners that carry the row's current position. A tap on the edit icon, the delete icon
 * or the row itself builds an ActionEvent with a command string. That event goes to every listener
 * added with addActionListener, the newest first.
 */
package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;
import Event.EventListenerList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// --------------------------------------------------------------------------------------------------------------
public class MyCustomElencoImpiantiAdapter extends BaseAdapter {
	// custom_row_impianti.
	
	// DATI DA VISUALIZZARE
	private ArrayList<DatiConnessione> Impianti;
	
	/**
	 * Taken from the constructor's Context and used by getView both to inflate rows and to reach
	 * the app resources.
	 */
	private LayoutInflater mInflater;
	
	// PER GESTIONE EVENTI
	EventListenerList listeners = new EventListenerList();
	
	// COSTRUTTORE
	public MyCustomElencoImpiantiAdapter(Context context,ArrayList<DatiConnessione> impianti) {
		// INIZIALIZZO IL LAYOUT
		mInflater = LayoutInflater.from(context);
		// PRENDO I DATI DA VISUALIZZARE
		Impianti=impianti;
	}

	/**
	 * The list is held by reference, so items the caller adds or removes are counted here.
	 */
	@Override
	public int getCount() {
		return Impianti.size();
	}

	@Override
	public Object getItem(int position) {
		return Impianti.get(position);
	}

	/**
	 * The position serves as the id, so an id names a row only until the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views of a row so that a recycled row skips findViewById; getView
	 * stores it as the row's tag.
	 */
	static class ViewHolder {
		TextView txtNome;
		ImageView preferito, modifica, cancella;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// These resources are looked up again on every bind.
		final Drawable star = mInflater.getContext().getResources().getDrawable(R.drawable.star);
		final Drawable star_sel = mInflater.getContext().getResources().getDrawable(R.drawable.star_sel);
		final int blu = mInflater.getContext().getResources().getColor(R.color.blu);
		
		final ViewHolder holder;
		// With no row to recycle, a new one is inflated with no parent and its children are cached
		// in a ViewHolder. A recycled row gets its holder back from the tag.
		if (convertView == null) {
			// nuova riga solo se non c'è una view da riutilizzare
			convertView = mInflater.inflate(R.layout.custom_row_impianti, null);
			holder = new ViewHolder();
			
			holder.txtNome = (TextView) convertView.findViewById(R.id.name);
			holder.preferito = (ImageView) convertView.findViewById(R.id.impiantoPreferito);
			holder.modifica = (ImageView) convertView.findViewById(R.id.modificaImpianto);
			holder.cancella = (ImageView) convertView.findViewById(R.id.cancellaImpianto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The index travels as the event id: Fragment_Settings reads it as the row of the map key.
		final int index=position;
		// The row view becomes the event source; it is copied to a final local so the anonymous
		// listeners can capture it.
		final View riga=convertView;
		
		// stampa i dati negli appositi oggetti
		DatiConnessione impianto=Impianti.get(position);
		holder.txtNome.setText(impianto.getNomeConnessione());
		// Both branches are needed because a recycled row still shows the star of the panel it
		// showed before.
		if (impianto.getConnessionePreferita())
			holder.preferito.setImageDrawable(star_sel);
		else
			holder.preferito.setImageDrawable(star);
		// l'impianto in uso ha il nome in bianco su fondo blu
		if (impianto.getConnessioneInUso()){
			// Text and background are also reset in both branches: without the else branch, a
			// recycled row of the panel in use would stay blue for other panels.
			holder.txtNome.setTextColor(Color.WHITE);
			convertView.setBackgroundColor(blu);
		}
		else{
			holder.txtNome.setTextColor(Color.BLACK);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// azione al clic sui pulsanti
		holder.modifica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireActionEvent(new ActionEvent(riga,index,"ModificaImpianto"));
			}
		});
		// Each bind replaces the listener, so a recycled row reports its new position rather than
		// the one it had before.
		holder.cancella.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireActionEvent(new ActionEvent(riga,index,"CancellaImpianto"));
			}
		});
		
		// azione al clic sulla riga
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireActionEvent(new ActionEvent(riga,index,"SelezionaImpianto"));
			}
		});
		
		return convertView;
	}
	
	/**
	 * getListeners returns listeners oldest first, and this loop walks backwards, so the listener
	 * added last hears the event first.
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

	/**
	 * The list walks from the end, so when one listener was added twice only its latest entry is
	 * removed.
	 */
	public void removeActionListener(ActionListener listener) {
		if (listeners != null) {
			listeners.remove(ActionListener.class, listener);
		}
	}

}
