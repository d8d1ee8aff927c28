/*
 * Shows a list of toggle buttons, one per entry in Nomi, each paired by index with a numeric
 * string in Numeri. A row starts checked only when its parsed number equals Selezione, and Tipo 2
 * switches the styling from black to yellow. Clicks record the new state in a per-row flag array
 * that getItem and getSelezioni read back. Checking a row also sends an ActionEvent to every
 * registered listener.
 */
package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;
import Event.EventListenerList;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class MyCustomRowUsciteAdapter extends BaseAdapter {
	/**
	 * Holds the ActionListener objects that fireActionEvent notifies; it is filled through
	 * addActionListener.
	 */
	EventListenerList listeners = new EventListenerList();
	private int Tipo=0;
	private int Selezione=0;
	private boolean Abilitazione=true;

	private ArrayList<String> Nomi;
	private ArrayList<String> Numeri;

	private LayoutInflater mInflater;
	/**
	 * Per-row flags set only by clicks, so they stay false for every row until the user toggles
	 * it.
	 */
	private boolean[] selected;
	public MyCustomRowUsciteAdapter(Context context,int selezione,ArrayList<String> numeri,ArrayList<String> nomi,int tipo,boolean abilitazione) {
		 super();
		 Nomi = nomi;
		 Numeri = numeri;
		 mInflater = LayoutInflater.from(context);
		 // The flag array is sized once from Nomi, so Numeri must hold at least that many entries
		 // for getView to find a number for each row.
		 selected = new boolean[Nomi.size()];
		 Tipo=tipo;
		 Selezione=selezione;
		 Abilitazione=abilitazione;
	}
	public int getCount() {
	 return Nomi.size();
	}
	public Object getItem(int position) {
	 // Returns the row's click flag as a boxed Boolean rather than its name or number.
	 return selected[position];
	}
	public long getItemId(int position) {
	 return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		Resources res =  mInflater.getContext().getResources();
		final int giallo= res.getColor(R.color.giallo);
	    Drawable btn_giallo= res.getDrawable(R.drawable.btntoggle_selector_giallo);
	    Drawable btn_nero= res.getDrawable(R.drawable.btntoggle_selector_nero);
	    final ViewHolder holder;
		// A recycled row keeps the holder and background it got when it was inflated. Only its
		// text, checked state and colours are reset below.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_aree_1,null);
			holder = new ViewHolder();
			holder.box= (ToggleButton)
			convertView.findViewById(R.id.toggle);
			// View.setBackground needs API 16. On older devices the button keeps the layout's own
			// background.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				if(Tipo==2){
					holder.box.setBackground(btn_giallo);
				}
				else{
					holder.box.setBackground(btn_nero);
				}
			 }
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		String nome=Nomi.get(position);
		holder.box.setText(nome );
		holder.box.setTextOn(nome);
		holder.box.setTextOff(nome );
		// The entry must parse as an int. For example, with Selezione 3 and Numeri ["1","3"], only
		// the second row starts checked.
		if(Selezione==Integer.parseInt(Numeri.get(position))){
			holder.box.setChecked(true);
			if(Tipo==2){
				holder.box.setTextColor(giallo);
				holder.box.setShadowLayer(0.8f, 1, 1, Color.BLACK);
			}
			else{
				holder.box.setTextColor(Color.BLACK);
				holder.box.setShadowLayer(0.8f, 1, 1, Color.WHITE);
			}
			}
			else{
				holder.box.setChecked(false);
				holder.box.setTextColor(Color.WHITE);
			} 
		final int n=position;
		// Checking an output notifies the listeners with its number
		holder.box.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			        	// By the time onClick runs the toggle has already flipped, so isChecked
			        	// gives the new state. Unchecking sends no event.
			        	if (!holder.box.isChecked()){
			        		selected[n]=false;
			        		holder.box.setTextColor(Color.WHITE);
			        	}
		        else{
		        	selected[n]=true;
		        	holder.box.setTextColor(giallo);
		        	int num=Integer.parseInt(Numeri.get(n));
		        	// The ActionEvent id carries the row's parsed number, not its position.
		        	fireActionEvent(new ActionEvent(this,num,"Repaint"));

		        }
		      }
		    });
		
		return convertView;
	}
	public boolean getSelezioni(int pos) {
	 return selected[pos];
	}
	protected void fireActionEvent(ActionEvent evt) {
		
		ActionListener[] listenerList = listeners.getListeners(ActionListener.class);
		// Listeners are called from the last array element back to the first.
		for (int i = listenerList.length-1; i>=0; i--) {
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
	static class ViewHolder {
	 ToggleButton box;
	}
}
