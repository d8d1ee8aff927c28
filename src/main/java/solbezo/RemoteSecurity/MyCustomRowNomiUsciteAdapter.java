/*
 * Edits a list of Numero output rows, each a number and a name, seeded from a number-to-name map.
 * It tells listeners when to add a row or hide a warning. The constructor fills the parallel
 * arrays Numeri and Nomi with "" and then with the map's keys and values in order, and copiaNumeri
 * keeps those starting numbers for the duplicate check. getView binds recycled rows, shows the
 * title only on the first row and the add button only on the last, and its focus listeners copy
 * field text back into the arrays. Events go out through fireActionEvent with Numero as id and
 * "NascondiAttenzione" or "AggiungiUscita" as command.
 */
package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;
import Event.EventListenerList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MyCustomRowNomiUsciteAdapter extends BaseAdapter {
//	custom_row_nomi_uscite
	private LinkedHashMap<String,String> Numero_NomiUscite;
	/**
	 * Nomi and Numeri are parallel: index i is row i, and each holds the field text as of that
	 * field's last focus change.
	 */
	private String [] Nomi;
	private String [] Numeri;
	/**
	 * Filled only by the constructor, so later edits never enter the duplicate check.
	 */
	private ArrayList<String> copiaNumeri;
	/**
	 * Row count shown by the list, independent of the map's size.
	 */
	private  int Numero=0;
	private LayoutInflater mInflater;
	
	/**
	 * Registered ActionListeners, notified by fireActionEvent.
	 */
	EventListenerList listeners = new EventListenerList();
	
	Object[] keys;
	
	public MyCustomRowNomiUsciteAdapter(Context context,int numero,LinkedHashMap<String,String> numeroNomiUscite) {
		// INIZIALIZZO IL LAYOUT
		mInflater = LayoutInflater.from(context);
		// PRENDO I DATI DA VISUALIZZARE
		Numero=numero;
		Numero_NomiUscite=new LinkedHashMap<String, String>();
		Numero_NomiUscite=numeroNomiUscite;
		Nomi=new String[Numero];
		Numeri=new String[Numero];
		// Every row starts empty, so rows beyond the map stay "". For example, numero 3 with a
		// two-entry map gives rows 0 and 1 from the map and an empty row 2.
		for (int i=0;i<Numero;i++){
		Nomi[i]="";
		Numeri[i]="";
		}
		copiaNumeri=new ArrayList<String>();
		Object[] chiavi=Numero_NomiUscite.keySet().toArray();
		Object[] valori= Numero_NomiUscite.values().toArray();
		// Arrays have Numero slots, so the map must not hold more than Numero entries.
		for (int i=0;i<chiavi.length;i++){
			Numeri[i]=chiavi[i].toString();
			Nomi[i]=valori[i].toString();
			copiaNumeri.add(Numeri[i]);
		}
	}

	@Override
	public int getCount() {
		// Returns Numero, not the map's size.
		return Numero;
	}

	@Override
	public Object getItem(int position) {
		return Nomi[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		private LinearLayout ly_titolo;
		private TextView titoloN,titoloNome;
		private EditText edtNome,edtNumero;
		private LinearLayout ly_aggiungi;
		private Button buttonAggiungi;
		private TextView txt_spazio;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// per intercettare l'inserimento in un campo
		final ViewHolder holder;
		
		Resources res=mInflater.getContext().getResources();
		final int grigio=res.getColor(R.color.grigio);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_nomi_uscite, null);
			holder = new ViewHolder();

			holder.titoloN = (TextView) convertView.findViewById(R.id.titoloN);
			holder.titoloNome = (TextView) convertView.findViewById(R.id.titoloNome);
			holder.edtNumero = (EditText) convertView.findViewById(R.id.numeroUscita);
			// NEXT on the number field and DONE on the name field, so the keyboard moves from
			// number to name.
			holder.edtNumero.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			holder.edtNome = (EditText) convertView.findViewById(R.id.nomeUscita);
			holder.edtNome.setImeOptions(EditorInfo.IME_ACTION_DONE);
			holder.ly_titolo = (LinearLayout) convertView.findViewById(R.id.titolo);
			holder.ly_aggiungi = (LinearLayout) convertView.findViewById(R.id.aggiungi);
			
			holder.txt_spazio= (TextView) convertView.findViewById(R.id.txtSpazio);
			holder.buttonAggiungi = (Button) convertView.findViewById(R.id.buttonAggiungi);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// aggiungo in un campo
		final String nome=Nomi[position];
		final String numero=Numeri[position];
		holder.edtNome.setText(nome);
		holder.edtNumero.setText(numero);
		// A recycled view may still show another row's duplicate warning, so the row starts clear.
		holder.edtNumero.setTextColor(Color.BLACK);
		// Hint colours, hint text and the enabled state are reset on every bind, because a
		// recycled view may carry another row's duplicate warning.
		holder.edtNumero.setHintTextColor(grigio);
		holder.edtNome.setHintTextColor(grigio);
		holder.edtNome.setHint("Inserire nome");
		holder.edtNome.setEnabled(true);
		final int index=position;
		
		// per stampare il titolo solo la prima volta
		if(position!=0)
			holder.ly_titolo.setVisibility(View.GONE);
		else	
			holder.ly_titolo.setVisibility(View.VISIBLE);
		// per stampare il pulsante di aggiunzione solo l'ultima volta
		if(position==Numero-1){
			// Shown only on the row at position Numero-1, the last one.
			holder.ly_aggiungi.setVisibility(View.VISIBLE);
			holder.txt_spazio.setVisibility(View.VISIBLE);
		}
		else{
			holder.ly_aggiungi.setVisibility(View.GONE);
			holder.txt_spazio.setVisibility(View.GONE);
		}
		final ViewHolder currentHolder = holder;
		
		// gestisco la pressione sul campo
		holder.edtNumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		        boolean handled = false;
		        // handled stays false, so the default IME action still runs and moves focus to the
		        // name field set as next-down.
		        if (actionId == EditorInfo.IME_ACTION_NEXT ||actionId == EditorInfo.IME_ACTION_DONE) {
		        	currentHolder.edtNumero.setNextFocusDownId(R.id.nomeUscita);
		            handled = false;
		        }
		        return handled;
		    }
		});
		
		// campo edtNumero
		holder.edtNumero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// Runs on both gaining and losing focus, so gaining focus also clears the warning
		    	// state shown below.
		    	Numeri[index] = currentHolder.edtNumero.getText().toString();
		    	// Colore iniziale per il testo del numero nel edt
		    	currentHolder.edtNumero.setTextColor(Color.BLACK);
		    	// Colore iniziale per il testo del nome nel TextView / edt
		    	currentHolder.edtNome.setHintTextColor(grigio);
		    	
				currentHolder.edtNome.setHint("Inserire nome");
				currentHolder.edtNome.setEnabled(true);
				
				// The event's source is this listener object, not the adapter.
				fireActionEvent(new ActionEvent(this,Numero,"NascondiAttenzione"));
		    	
		    	// quando l'id perde il focus controllo il valore inserito
		    	if (!hasFocus){
		    		// For a number present at construction in another row, the name text is cleared,
		    		// the number is shown in red and the name field is disabled until the number
		    		// changes. Row i of those rows holds copiaNumeri's entry i.
		    		if(copiaNumeri.contains(Numeri[index])&copiaNumeri.indexOf(Numeri[index])!=index){
		    			// Example with copiaNumeri ["5","7"]: typing "7" in row 0 gives indexOf 1,
		    			// not 0, so this branch runs; "7" in row 1 does not; "9" in any row is not
		    			// contained.
		    			currentHolder.edtNome.setText("");
		    			Nomi[index]="";
		    			currentHolder.edtNumero.setTextColor(Color.RED);
		    			currentHolder.edtNome.setHintTextColor(Color.RED);
						currentHolder.edtNome.setHint(Numeri[index]+" già presente");
						currentHolder.edtNome.setEnabled(false);
		    		}
		    		else{
		    			// A filled number with an empty name turns the name hint red; `&`
		    			// evaluates both sides.
		    			if(!Numeri[index].equalsIgnoreCase("")&Nomi[index].equalsIgnoreCase(""))
		    				currentHolder.edtNome.setHintTextColor(Color.RED);
		    			else
		    				currentHolder.edtNome.setHintTextColor(grigio);
		    		}
		    	}
		    }
		});
		
		holder.edtNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// The name is stored on both gaining and losing focus.
		    	Nomi[index] = currentHolder.edtNome.getText().toString();
		    	fireActionEvent(new ActionEvent(this,Numero,"NascondiAttenzione"));
		    	boolean numeroVuoto=false;
		    	// quando l'id perde il focus controllo il valore inserito
		    	if (!hasFocus){
		    		numeroVuoto=Numeri[index].equalsIgnoreCase("");
		    			// A filled name with an empty number turns the number hint red; otherwise
		    			// grey.
		    			if(!Nomi[index].equalsIgnoreCase("")&numeroVuoto)
		    				currentHolder.edtNumero.setHintTextColor(Color.RED);
		    			else
		    				currentHolder.edtNumero.setHintTextColor(grigio);
		    	}
		    }
		});
		
		holder.buttonAggiungi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving focus onto the button makes the field being edited lose focus first, so
				// its listener stores its text before listeners handle AggiungiUscita.
				currentHolder.buttonAggiungi.requestFocusFromTouch();
				// azione
				fireActionEvent(new ActionEvent(this,Numero,"AggiungiUscita"));
			}
		});
		
		return convertView;
	}
	/**
	 * Name text for pos as of its field's last focus change.
	 */
	public String getNomi(int pos){
		return Nomi[pos];
	}
	
	/**
	 * Number text for pos as of its field's last focus change.
	 */
	public String getNumeri(int pos){
		return Numeri[pos];
	}
	
	// gestione Eventi
	protected void fireActionEvent(ActionEvent evt) {
		// Listeners are called in reverse order, last added first.
		ActionListener[] listenerList = listeners.getListeners(ActionListener.class);
		for (int i = listenerList.length - 1; i >= 0; i--) {
			listenerList[i].actionPerformed(evt);
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		// Removal is skipped if the list is null.
		if (listeners != null) {
			listeners.remove(ActionListener.class, listener);
		}
	}

}
