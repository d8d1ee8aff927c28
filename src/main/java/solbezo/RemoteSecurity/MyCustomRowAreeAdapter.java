/*
 * Shows one toggle button per key of a name map and keeps a checked flag for each key, which
 * callers read back by position. The constructor fixes the key order in Key and copies the given
 * flags into its own selected map. Position i therefore means Key[i], and Key[i] indexes both Nomi
 * and selected. getView binds each recycled row to its key's name and flag, and the click listener
 * writes the toggle's new state back into selected. TipoInserimento picks red (0) or green (any
 * other value) for the checked text colour and the button background.
 */
package solbezo.RemoteSecurity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ToggleButton;

import java.util.LinkedHashMap;

public class MyCustomRowAreeAdapter extends BaseAdapter {
//	custom_row_aree_1
	private LinkedHashMap<String, Boolean> selected; 
	private int TipoInserimento = 0;
	private LinkedHashMap<String,String> Nomi;
	private LinkedHashMap<String,Boolean> Abilitazioni;
	/**
	 * Key order taken once, in Nomi's insertion order; every position-based method goes through
	 * this array.
	 */
	private Object[] Key;
	private LayoutInflater mInflater;
	public MyCustomRowAreeAdapter(Context context,LinkedHashMap<String,String> nomi,LinkedHashMap<String,Boolean> abilitazioni,int TipoInserimento,LinkedHashMap<String,Boolean> sel) {
		Nomi = nomi;
		Key = Nomi.keySet().toArray();
		mInflater = LayoutInflater.from(context);
		// The adapter's own map, so toggling never writes into the caller's sel map; it holds only
		// the keys of Nomi, with whatever flag sel has for each.
		selected = new LinkedHashMap<String, Boolean>();
		for (int i = 0; i< Nomi.size();i++)
			selected.put(Key[i].toString(), sel.get(Key[i]));
		this.TipoInserimento = TipoInserimento;
	}

	@Override
	public int getCount() {
		return Nomi.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the key's Boolean flag, not its name.
		return selected.get(Key[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ToggleButton box;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int rosso, verde;
		Resources res=mInflater.getContext().getResources();
		rosso=res.getColor(R.color.rosso1);
		verde=res.getColor(R.color.verde1);
		Drawable btn_rosso = res.getDrawable(R.drawable.btntoggle_selector_rosso);
		Drawable btn_verde = res.getDrawable(R.drawable.btntoggle_selector_verde);
		// per intercettare la pressione sul pulsante
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_aree_1, null);
			holder = new ViewHolder();
		
		// The background is set only when a view is inflated; a recycled view keeps it, which
		// still matches because TipoInserimento does not change after construction.
		holder.box = (ToggleButton) convertView.findViewById(R.id.toggle);
		// setBackground exists only from API 16, so older devices keep the layout's own
		// background.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			if (TipoInserimento==0)
				holder.box.setBackground(btn_rosso);
			else
				holder.box.setBackground(btn_verde);
		}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder currentHolder = holder;
		
		// stampa i dati negli appositi oggetti
		final String nome=Nomi.get(Key[position]);
		// Text, on-text and off-text are the same name, so toggling changes only the colour, never
		// the label.
		holder.box.setText(nome);
		holder.box.setTextOn(nome);
		holder.box.setTextOff(nome);
		
		final int index=position;
		
		if (selected.get(Key[position])){
			holder.box.setChecked(true);
			if (TipoInserimento==0)
				holder.box.setTextColor(rosso);
			else
				holder.box.setTextColor(verde);
		}
		else{
			holder.box.setChecked(false);
			holder.box.setTextColor(Color.WHITE);
		}
		
		// A new listener is attached on every bind, so a recycled view writes to the key of the
		// position it now shows.
		holder.box.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				String key=Key[index].toString();
				
				
				// ToggleButton flips its own state before calling the click listener, so isChecked
				// already gives the new state.
				if(!currentHolder.box.isChecked()){
					// Removing first moves the key to the end of selected's iteration order, but
					// all reads go through Key, so positions are unaffected.
					selected.remove(key);
					selected.put(key, false);
					currentHolder.box.setTextColor(Color.WHITE);
				}
				else{
					selected.remove(key);
					selected.put(key, true);
					if (TipoInserimento==0)
						currentHolder.box.setTextColor(rosso);
					else
						currentHolder.box.setTextColor(verde);
				}
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Current flag for pos, unboxed, as set by the constructor or the last click.
	 */
	public boolean getSelezioni(int pos){
		return selected.get(Key[pos]);
	}

}
