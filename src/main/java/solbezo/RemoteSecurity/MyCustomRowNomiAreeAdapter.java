/*
 * Lists areas, each with a fixed default name, an editable name and an enabled check, and lets
 * callers read back the edits and flags by position. The constructor takes the key order from
 * nomiDefault and builds its own NomiDefault and NomiModificati maps for those keys. AreeAbilitate
 * stays the caller's map, so enabling or disabling an area writes straight into it. getView binds
 * a recycled row through ViewHolder.posizione, which the text watcher reads to find its key, while
 * the focus and click listeners capture the position when they are attached.
 */
package solbezo.RemoteSecurity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

public class MyCustomRowNomiAreeAdapter extends BaseAdapter {
//	custom_row_nomi_aree

	/**
	 * VARIABILI
	 */
	// DATI DA VISUALIZZARE
	// variabile che contiene lo stato di ogni area se abilitata o disabilitata
	private LinkedHashMap<String,Boolean> AreeAbilitate;
	// variabile che contiene i nomi di default di ogni area non modificabile dall'utente
	LinkedHashMap<String,String> NomiDefault;
	// chiavi delle aree e nomi inseriti dall'utente
	Object[] keys;
	/**
	 * Editable names by key, seeded from Nomiaree and updated by the watcher, the focus listener
	 * and nothing else.
	 */
	LinkedHashMap<String,String> NomiModificati;
	LinkedHashMap<String, String> Nomi;
	private LinkedHashMap<String,String> NomiAree;
	
	private LayoutInflater mInflater;
	
	private boolean attiva=true;
	
	// COSTRUTTORE
	public MyCustomRowNomiAreeAdapter(Context context,LinkedHashMap<String,String> Nomiaree,LinkedHashMap<String,String> nomiDefault,LinkedHashMap<String,Boolean> AreeAbilitate) {
		// INIZIALIZZO IL LAYOUT
		mInflater = LayoutInflater.from(context);
		// This empty map is replaced on the next line; the adapter keeps the caller's map, so the
		// caller and getAbilitazione see the same flags.
		this.AreeAbilitate=new LinkedHashMap<String, Boolean>();
		this.AreeAbilitate = AreeAbilitate;
		// PRENDO I DATI DA VISUALIZZARE
		NomiAree=new LinkedHashMap<String, String>();
		// NomiDefault is filled by the loop below, while NomiAree keeps pointing at the caller's
		// map.
		NomiDefault=new LinkedHashMap<String, String>();
		NomiAree=Nomiaree;
		keys=new Object[NomiAree.size()];
		// Keys come from nomiDefault's order, replacing the array made above; position i means
		// keys[i] everywhere.
		keys = nomiDefault.keySet().toArray();
		NomiModificati=new LinkedHashMap<String, String>();
		// The loop runs NomiAree.size() times over keys, so nomiDefault must have at least as many
		// keys as Nomiaree.
		for (int i = 0; i < NomiAree.size();i++){
			NomiDefault.put(keys[i].toString(),nomiDefault.get(keys[i]));
			NomiModificati.put(keys[i].toString(),NomiAree.get(keys[i]));
		}
	}

	@Override
	public int getCount() {
		return NomiAree.size();
	}

	@Override
	public Object getItem(int position) {
		return NomiModificati.get(keys[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		private TextView txtNome;
		private EditText edtNome;
		private ImageView abilitata;
		private LinearLayout abilitata_ly;
		private LinearLayout ly;
		private LinearLayout ly_titolo;
		/**
		 * Position this recycled view last showed; the watcher attached once at inflation reads it
		 * to pick the key to update.
		 */
		private int posizione;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// per intercettare la pressione sul pulsante
		final ViewHolder holder;
		
		Resources res=mInflater.getContext().getResources();
		final Drawable check = res.getDrawable(R.drawable.check);
		final Drawable check_sel = res.getDrawable(R.drawable.check_sel);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_nomi_aree, null);
			holder = new ViewHolder();

			holder.txtNome = (TextView) convertView.findViewById(R.id.txtArea);
			holder.edtNome = (EditText) convertView.findViewById(R.id.nomeArea);
			holder.edtNome.setImeOptions(EditorInfo.IME_ACTION_DONE);
			holder.abilitata = (ImageView) convertView.findViewById(R.id.imageCheck);
			holder.abilitata_ly = (LinearLayout) convertView.findViewById(R.id.imageCheck1);
			holder.ly = (LinearLayout) convertView.findViewById(R.id.ly);
			holder.ly_titolo = (LinearLayout) convertView.findViewById(R.id.titolo);
			// Hidden for every row; nothing below makes it visible again.
			holder.ly_titolo.setVisibility(View.GONE);
			// Each change of the name goes into NomiModificati at once, so a name still being typed
			// is read too. The placeholder of a disabled area is not a name.
			holder.edtNome.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (holder.edtNome.isEnabled())
						NomiModificati.put(keys[holder.posizione].toString(), s.toString());
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder currentHolder = holder;
		// Must be set before the setText calls below, because setText fires the watcher; set
		// later, this row's text would be stored under the previous position's key.
		holder.posizione = position;

		// stampa il nome default
		final String nome=NomiDefault.get(keys[position]);
		
		holder.txtNome.setText(nome);
		holder.edtNome.setText(NomiModificati.get(keys[position]));
		
		// Unboxes the caller's flag for this key.
		if (AreeAbilitate.get(keys[position])){
			holder.abilitata.setImageDrawable(check_sel);
			holder.edtNome.setEnabled(true);
			holder.ly.setEnabled(true);
			holder.edtNome.setText(NomiModificati.get(keys[position]));
			holder.edtNome.setTextColor(Color.BLACK);
			holder.edtNome.setShadowLayer(0.6f, 1, 1, Color.WHITE);
		}
		else{
			holder.abilitata.setImageDrawable(check);
			// Disabling comes before the placeholder text below, so the watcher skips it and the
			// stored name survives.
			holder.edtNome.setEnabled(false);
			holder.ly.setEnabled(false);
			holder.edtNome.setTextColor(Color.WHITE);
			holder.edtNome.setShadowLayer(0.6f, 1, 1, Color.BLACK);
			holder.edtNome.setText(" Disabilitata");
		}
		final int index=position;
		// Runs on gaining and on losing focus, storing the field's text under this row's key;
		// remove then put moves the key to the end of NomiModificati's order, but reads go through
		// keys.
		holder.edtNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	NomiModificati.remove(keys[index]);
		    	NomiModificati.put(keys[index].toString(),currentHolder.edtNome.getText().toString());
		    }
		});
		
		// azione al clic sul pulsante
		holder.abilitata_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the flag in the caller's map and redraws the row to match.
				if (AreeAbilitate.get(keys[index])){
					
					currentHolder.abilitata.setImageDrawable(check);
					// The cast assumes the keys are Strings.
					AreeAbilitate.put((String)keys[index],false);
					currentHolder.edtNome.setEnabled(false);
					currentHolder.ly.setEnabled(false);
					
					currentHolder.edtNome.setTextColor(Color.WHITE);
					currentHolder.edtNome.setShadowLayer(0.6f, 1, 1, Color.BLACK);
					// Same order as in getView: the field is disabled first, so the placeholder is
					// not stored as a name.
					currentHolder.edtNome.setText(" Disabilitata");
				}
				else{
					currentHolder.abilitata.setImageDrawable(check_sel);
					AreeAbilitate.put((String)keys[index],true);
					currentHolder.edtNome.setEnabled(true);
					currentHolder.ly.setEnabled(true);
					// Enabling restores the last stored name, which the placeholder never
					// overwrote.
					String nome=NomiModificati.get(keys[index]);
					currentHolder.edtNome.setText(nome);
					currentHolder.edtNome.setShadowLayer(0.6f, 1, 1, Color.WHITE);
					currentHolder.edtNome.setTextColor(Color.BLACK);
				}
				
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Current edited name for pos.
	 */
	public String getNomi(int pos){
		return NomiModificati.get(keys[pos]);
	}
	public String getKeyNomi(int pos){
		return keys[pos].toString();
	}
	
	/**
	 * Reads the caller's map, so it reflects clicks made in this list.
	 */
	public Boolean getAbilitazione(int pos){
		return AreeAbilitate.get(keys[pos]);
	}

}
