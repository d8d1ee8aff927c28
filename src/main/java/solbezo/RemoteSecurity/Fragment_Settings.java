/*
 * Keeps a list of named connections and lets the host activity act on the one in use. Each
 * connection is a DatiConnessione with a phone number, a type index from 0 to 4, preferred and
 * in-use flags, area names and enables, and output names. onCreate reads the launch arguments and
 * loads the list from the private file Connection.con by Java object serialization. onCreateView
 * then calls aggiorna_listaConnessioni, which needs the root view in vv, to fill the list view,
 * rewrite the file and copy the in-use entry into nomeCentrale, numeroTel and tipoCentrale. List
 * rows report delete, edit and select commands through actionPerformed, and the status, zone and
 * output buttons forward the in-use connection through OnButtonSelectedListener. The inner dialogs
 * share listaConnessioni, datiNuovaConnessione, tipoCentrale and selected, and each dialog that
 * changes the list calls aggiorna_listaConnessioni to store and redraw it.
 */
package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;
import Event.EventListenerList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Fragment_Settings extends Fragment implements ActionListener{
	
	/**
	 * Application context, used for file access, the toasts and the list and grid adapters.
	 */
	private Context cont;
	/**
	 * Name and code of the connection in use. Both start from the launch arguments; the name is
	 * overwritten by aggiorna_listaConnessioni with the in-use entry each time it runs, and the
	 * code, passed to the callbacks, is cleared when another connection is selected.
	 */
	private String nomeCentrale = "";
	private String codiceCentrale = "";
	private String numeroTel = "";
	/**
	 * Type index 0 to 4, the same as the position in typeSpinnerAdapter; type 4 hides the zone and
	 * output buttons. The spinner listener writes this same field, so while a data dialog is open
	 * it holds the spinner position until aggiorna_listaConnessioni reloads it from the in-use
	 * entry.
	 */
	private int tipoCentrale = 0;
	/**
	 * True when a connection exists. inizializza first sets it only if a preferred entry was read;
	 * aggiorna_listaConnessioni then overwrites it with whether the list is non-empty.
	 */
	private boolean trovato = false;
	/**
	 * True when aggiorna_listaConnessioni found an entry flagged in use; the three action buttons
	 * act only when both flags are true.
	 */
	private boolean trovato1=false;
	// Connection.con could not be read whole: it is not rewritten until a connection is saved or
	// deleted, so the entries not read stay in it.
	private boolean letturaErrata=false;
	/**
	 * Root view of this fragment, kept so aggiorna_listaConnessioni can find the list and buttons
	 * when a dialog calls it; it must be set before that method first runs.
	 */
	private View vv;
	/**
	 * Host activity, bound in onAttach; the buttons and dialogs report to it.
	 */
	OnButtonSelectedListener mCallback; 
	private EventListenerList listeners = new EventListenerList();
	/**
	 * Connections keyed by name. Insertion order is the display order, the file order and the
	 * index space of the row events handled in actionPerformed.
	 */
	private LinkedHashMap<String, DatiConnessione> listaConnessioni;
	/**
	 * Working record edited by the dialogs. Edit starts from a new record filled field by field
	 * from the entry, selection points it at the entry itself, and the data and names dialogs pass
	 * it between them until a save puts it in listaConnessioni.
	 */
	private DatiConnessione datiNuovaConnessione;
	/**
	 * From the "mostraAttesa" argument: when true the waiting labels are shown and selecting a row
	 * only shows a wait message.
	 */
	boolean mostra = false; 
	/**
	 * Activity inflater used by typeSpinnerAdapter, set in onCreate before any spinner can draw.
	 */
	private LayoutInflater mInflator;
	/**
	 * Spinner of the data dialog currently shown, reassigned each time that dialog builds its
	 * view.
	 */
	private Spinner typeSpinner;
	/**
	 * Whether a type counts as chosen. False keeps the closed spinner on its placeholder and makes
	 * the data dialog's field check fail; a spinner touch or an edit mode sets it, and most cancel
	 * and save paths reset it.
	 */
	private boolean selected;
	/**
	 * Default area names and enables per type, filled in onCreate: Nova has A to C, Kappa 48 A to
	 * D, Kappa 96 A to H, Kappa 240 A to P and Pratika zones "1" to "4". Their sizes 3, 4, 8 and
	 * 16 are what the data dialog tests to decide whether a stored area map still fits a type.
	 */
	private LinkedHashMap<String, String>nomiDefaultNova;
	private LinkedHashMap<String, Boolean>abilitazioniDefaultNova;
	private LinkedHashMap<String, String>nomiDefaultKappa48;
	private LinkedHashMap<String, Boolean>abilitazioniDefaultKappa48;
	private LinkedHashMap<String, String>nomiDefaultKappa96;
	private LinkedHashMap<String, Boolean>abilitazioniDefaultKappa96;
	private LinkedHashMap<String, String>nomiDefaultKappa240;
	private LinkedHashMap<String, Boolean>abilitazioniDefaultKappa240;
	
	public LinkedHashMap<String, String>nomiDefaultPratika;
	private LinkedHashMap<String, Boolean>abilitazioniDefaultPratika;

	
	/**
	 * Type spinner adapter with five fixed labels; a label's position is the type index stored in
	 * tipoCentrale and in DatiConnessione.
	 */
	private SpinnerAdapter typeSpinnerAdapter = new BaseAdapter() {
		private String[] data={"Nova","Kappa 48","Kappa 96","Kappa 240", "Pratika"};
		// Must equal the length of data, since the spinner asks for that many rows and getView and
		// getItem index the array with them.
		private int count = 5;
    	// One TextView field reused by both view methods; it only holds the last row drawn.
    	private TextView text;
    	
		// Reuses convertView when given and restyles each dropdown row black on white, sized in
		// pixels from the subtitle dimension.
		@Override
	    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		     if (convertView == null) {        
		    	 convertView = mInflator.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		     }               
		     text = (TextView) convertView.findViewById(android.R.id.text1);
		     text.setText(data[position]);
		     text.setTextColor(Color.BLACK);
		     text.setBackgroundColor(Color.WHITE);
	    	 text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.abs_subtitle1_text_size));
		     text.setPadding(5, 5, 5, 5);
		     return convertView;
		}
     	
    	@Override
    	public long getItemId(int position) {
    		// The position doubles as the id.
    		return position;
    	}

    	@Override
    	public Object getItem(int position) {
    		return data[position];
    	}

    	@Override
    	public int getCount() {
    		return count;
    	}

    	// The closed spinner shows "Scegliere tipo" until selected becomes true, whatever position
    	// is set; typeSpinnerTouchListener raises the flag and notifies the adapter so this view
    	// is redrawn with the real label.
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			convertView = mInflator.inflate(R.layout.my_spinner, null);
    		}
    		 text = (TextView) convertView.findViewById(R.id.spinnerTarget);
    		if (selected==false)
    			text.setText("Scegliere tipo");	 
    		else
    			text.setText(data[position]);
    		return convertView;
    	}
    };
	
	/**
	 * Copies the spinner position into tipoCentrale. Android also calls onItemSelected for the
	 * initial selection after the adapter is set and after setSelection, so tipoCentrale follows
	 * the spinner even without a touch.
	 */
	private OnItemSelectedListener typeSelectedListener = new OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			tipoCentrale = typeSpinner.getSelectedItemPosition();
		    }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnTouchListener typeSpinnerTouchListener = new OnTouchListener(){

		// Marks a type as chosen on the first touch of the spinner.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			selected = true;
			((BaseAdapter)typeSpinnerAdapter).notifyDataSetChanged();
			// Returning false leaves the touch to the spinner, so it still opens its dropdown.
			return false;
		} 
		
	};
	

	/**
	 * Needs an arguments bundle with "nome", "codice", "tipo", "numero" and "mostraAttesa";
	 * without a bundle getArguments returns null and the reads throw. The list is loaded here so
	 * it exists before onCreateView draws it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		nomeCentrale=b.getString("nome"); 
		codiceCentrale=b.getString("codice"); 
		tipoCentrale=b.getInt("tipo"); 
		numeroTel=b.getString("numero"); 
		mostra=b.getBoolean("mostraAttesa");
		mInflator = super.getActivity().getLayoutInflater();
		selected = false;
		cont = super.getActivity().getApplicationContext();
		
		// Keeps whether a preferred entry was read; trovato gets its working value later from
		// aggiorna_listaConnessioni in onCreateView.
		trovato = inizializza();
		
		// These instances are handed to the DatiConnessione setters whenever a connection gets
		// default areas for its type.
		nomiDefaultNova = new LinkedHashMap<String,String>();
  	    nomiDefaultNova.put("A", "Area A");
  	    nomiDefaultNova.put("B", "Area B");
  	    nomiDefaultNova.put("C", "Area C");
  	    abilitazioniDefaultNova = new LinkedHashMap<String, Boolean>();
  	    abilitazioniDefaultNova.put("A", true);
  	    abilitazioniDefaultNova.put("B", true);
  	    abilitazioniDefaultNova.put("C", true);
  	    
  	    nomiDefaultKappa48 = new LinkedHashMap<String,String>();
	    nomiDefaultKappa48.put("A", "Area A");
	    nomiDefaultKappa48.put("B", "Area B");
	    nomiDefaultKappa48.put("C", "Area C");
	    nomiDefaultKappa48.put("D", "Area D");
	    abilitazioniDefaultKappa48 = new LinkedHashMap<String, Boolean>();
	    abilitazioniDefaultKappa48.put("A", true);
	    abilitazioniDefaultKappa48.put("B", true);
	    abilitazioniDefaultKappa48.put("C", true);
	    abilitazioniDefaultKappa48.put("D", true);
	    
	    nomiDefaultKappa96 = new LinkedHashMap<String,String>();
	    nomiDefaultKappa96.put("A", "Area A");
	    nomiDefaultKappa96.put("B", "Area B");
	    nomiDefaultKappa96.put("C", "Area C");
	    nomiDefaultKappa96.put("D", "Area D");
	    nomiDefaultKappa96.put("E", "Area E");
	    nomiDefaultKappa96.put("F", "Area F");
	    nomiDefaultKappa96.put("G", "Area G");
	    nomiDefaultKappa96.put("H", "Area H");
	    abilitazioniDefaultKappa96 = new LinkedHashMap<String, Boolean>();
	    abilitazioniDefaultKappa96.put("A", true);
	    abilitazioniDefaultKappa96.put("B", true);
	    abilitazioniDefaultKappa96.put("C", true);
	    abilitazioniDefaultKappa96.put("D", true);
	    abilitazioniDefaultKappa96.put("E", true);
	    abilitazioniDefaultKappa96.put("F", true);
	    abilitazioniDefaultKappa96.put("G", true);
	    abilitazioniDefaultKappa96.put("H", true);
	    
	    
	    nomiDefaultKappa240 = new LinkedHashMap<String,String>();
	    nomiDefaultKappa240.put("A", "Area A");
	    nomiDefaultKappa240.put("B", "Area B");
	    nomiDefaultKappa240.put("C", "Area C");
	    nomiDefaultKappa240.put("D", "Area D");
	    nomiDefaultKappa240.put("E", "Area E");
	    nomiDefaultKappa240.put("F", "Area F");
	    nomiDefaultKappa240.put("G", "Area G");
	    nomiDefaultKappa240.put("H", "Area H");
	    nomiDefaultKappa240.put("I", "Area I");
	    nomiDefaultKappa240.put("J", "Area J");
	    nomiDefaultKappa240.put("K", "Area K");
	    nomiDefaultKappa240.put("L", "Area L");
	    nomiDefaultKappa240.put("M", "Area M");
	    nomiDefaultKappa240.put("N", "Area N");
	    nomiDefaultKappa240.put("O", "Area O");
	    nomiDefaultKappa240.put("P", "Area P");
	    abilitazioniDefaultKappa240 = new LinkedHashMap<String, Boolean>();
	    abilitazioniDefaultKappa240.put("A", true);
	    abilitazioniDefaultKappa240.put("B", true);
	    abilitazioniDefaultKappa240.put("C", true);
	    abilitazioniDefaultKappa240.put("D", true);
	    abilitazioniDefaultKappa240.put("E", true);
	    abilitazioniDefaultKappa240.put("F", true);
	    abilitazioniDefaultKappa240.put("G", true);
	    abilitazioniDefaultKappa240.put("H", true);
	    abilitazioniDefaultKappa240.put("I", true);
	    abilitazioniDefaultKappa240.put("J", true);
	    abilitazioniDefaultKappa240.put("K", true);
	    abilitazioniDefaultKappa240.put("L", true);
	    abilitazioniDefaultKappa240.put("M", true);
	    abilitazioniDefaultKappa240.put("N", true);
	    abilitazioniDefaultKappa240.put("O", true);
	    abilitazioniDefaultKappa240.put("P", true);
	    
	    
	    // Keys are digits here and letters for the other types; with four entries each, a Pratika
	    // map and a Kappa 48 map are told apart by their first key.
	    nomiDefaultPratika = new LinkedHashMap<String,String>();
	    nomiDefaultPratika.put("1", "Zona 1");
	    nomiDefaultPratika.put("2", "Zona 2");
	    nomiDefaultPratika.put("3", "Zona 3");
	    nomiDefaultPratika.put("4", "Zona 4");
	    abilitazioniDefaultPratika = new LinkedHashMap<String, Boolean>();
	    abilitazioniDefaultPratika.put("1", true);
	    abilitazioniDefaultPratika.put("2", true);
	    abilitazioniDefaultPratika.put("3", true);
	    abilitazioniDefaultPratika.put("4", true);
	    
  	    
	}
	
	/**
	 * Sets the code passed to the callbacks; selecting another connection clears it again.
	 */
	public void setCodice(String codice){
		this.codiceCentrale=codice; 
	}
	
	/**
	 * Inflates the layout, shows the waiting labels only when mostra is set, fills the list and
	 * wires the buttons. vv is stored before aggiorna_listaConnessioni because that method looks
	 * up its views through vv.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, container, false);
		
		final Button buttonZone = (Button) v.findViewById(R.id.button_zone);
		final Button buttonStato = (Button) v.findViewById(R.id.button_stato);
		final Button buttonUscite = (Button) v.findViewById(R.id.button_uscite);
		final Button buttonSms = (Button) v.findViewById(R.id.button_sms);
 		ImageButton buttonAggiungi = (ImageButton) v.findViewById(R.id.aggiungiImpianto);
 		final TextView attesa = (TextView) v.findViewById(R.id.attesa);
 		attesa.setVisibility(View.GONE);
 		final TextView as_attesa = (TextView) v.findViewById(R.id.as_attesa);
 		as_attesa.setVisibility(View.GONE);
		if (mostra){
			attesa.setVisibility(View.VISIBLE);
			as_attesa.setVisibility(View.VISIBLE);
			attesa.setSelected(true);
		}
 		
		vv=v;
		aggiorna_listaConnessioni();
		
		// The two toasts carry swapped layouts: toast shows the "select one" text when connections
		// exist but none is in use, toast1 shows the "create one" text when the list is empty.
		// Each layout is attached only when its toast is shown.
		LayoutInflater mInflater = LayoutInflater.from(cont);
		final View layoutToast = mInflater.inflate(R.layout.custom_toast, null);
		TextView messToast = (TextView) layoutToast.findViewById(R.id.msgToast);
		messToast.setText("E' necessario creare un nuovo impianto");

		final Toast toast=new Toast(cont);
		
		final View layoutToast1 = mInflater.inflate(R.layout.custom_toast, null);
		TextView messToast1 = (TextView) layoutToast1.findViewById(R.id.msgToast);
		messToast1.setText("E' necessario selezionare un impianto");
		
		final Toast toast1=new Toast(cont);
		
		// Touch listener rather than click: down turns the text black, up turns it white and acts.
		// Both flags true forwards the in-use connection, a non-empty list with nothing in use
		// asks for a selection, and an empty list asks to create one; the fourth case cannot arise
		// after aggiorna_listaConnessioni, since an in-use entry implies a non-empty list. Other
		// actions, such as a cancel, return false and leave the text black.
		buttonStato.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {     
				case MotionEvent.ACTION_DOWN:
					buttonStato.setTextColor(Color.BLACK);
					return true;         
				case MotionEvent.ACTION_UP:
					buttonStato.setTextColor(Color.WHITE);
					if (trovato & trovato1){
						System.out.println("Tipo:" + tipoCentrale);
						System.out.println("Nome:"+nomeCentrale);
						
						// Sends the type, name, code and phone number copied from the in-use
						// entry.
						mCallback.onStatoSelected(tipoCentrale, nomeCentrale, codiceCentrale, numeroTel);
					}else if (trovato&!trovato1){
						toast.setView(layoutToast1); 
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!trovato&!trovato1){
						toast1.setView(layoutToast); 
						toast1.setDuration(Toast.LENGTH_SHORT);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
					return true;       
				}
			return false;
			}		
		});
		
		// Same flag checks as the status button, forwarding to onZoneSelected;
		// aggiorna_listaConnessioni hides this button for type 4.
		buttonZone.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {     
				case MotionEvent.ACTION_DOWN:
					buttonZone.setTextColor(Color.BLACK);
					return true;         
				case MotionEvent.ACTION_UP:
					buttonZone.setTextColor(Color.WHITE);
					if (trovato&trovato1){
						mCallback.onZoneSelected(tipoCentrale, nomeCentrale, codiceCentrale, numeroTel);
					}else if (trovato&!trovato1){
						toast.setView(layoutToast1); 
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!trovato&!trovato1){
						toast1.setView(layoutToast); 
						toast1.setDuration(Toast.LENGTH_SHORT);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
					
					return true;       
				}
			return false;
			}	
		});
		
		// Same flag checks as the status button, forwarding to onUsciteSelected; hidden for type 4
		// like the zone button.
		buttonUscite.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {     
				case MotionEvent.ACTION_DOWN:
					buttonUscite.setTextColor(Color.BLACK);
					return true;         
				case MotionEvent.ACTION_UP:
					buttonUscite.setTextColor(Color.WHITE);	
					if (trovato&trovato1){
						mCallback.onUsciteSelected(tipoCentrale, nomeCentrale, codiceCentrale, numeroTel);
					}else if (trovato&!trovato1){
						toast.setView(layoutToast1); 
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!trovato&!trovato1){
						toast1.setView(layoutToast); 
						toast1.setDuration(Toast.LENGTH_SHORT);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
					return true;       
				}
			return false;
			}	
		});
		
		// The SMS button is shown with no text, no drawables and no handler from this fragment.
		buttonSms.setText("");
		buttonSms.setCompoundDrawables(null, null, null, null);
		
		// Cancels a showing "select" toast and opens the data dialog with an empty name under the
		// tag "dialog", the tag that makes that dialog treat the entry as new; the transaction
		// goes on the back stack.
		buttonAggiungi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toast.cancel();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
	            Fragment prev = getFragmentManager().findFragmentByTag("nuova_conn");
	            if (prev != null) {
	                ft.remove(prev);
	            }
	            ft.addToBackStack(null);
				DialogFragment DF = new MyDialogNuovaConnessione("");
				DF.show(ft, "dialog");
			}
		});
		return v;
	}
	
	/**
	 * Binds the host activity as mCallback; an activity that does not implement
	 * OnButtonSelectedListener fails at attach with a ClassCastException naming it.
	 */
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        mCallback = (OnButtonSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnButtonSelectedListener");
	    }
	}
	
	/**
	 * Everything this fragment reports to the host activity goes through these methods; the button
	 * callbacks take the type index, name, code and phone number of the connection in use.
	 */
	public interface OnButtonSelectedListener {
		 public void onStatoSelected(int tipo, String Nome, String Key, String numero);
		 public void onZoneSelected(int tipo, String Nome, String Key, String numero);
		 public void onUsciteSelected(int tipo, String Nome, String Key, String numero);
		 public void onSMSSelected(int tipo, String Nome, String Key, String numero);
		 public void aggiornConnessioneInUso(String nomeconnessione, String numeroconnessione, int tipo);
		 public void aggiornaSMSlist(String NomeConnessione);
		 public void aggiornListaSMS();
	    }
	
	/**
	 * Handles row commands from MyCustomElencoImpiantiAdapter. The event id is taken as the row
	 * index into the key order of listaConnessioni, which matches the adapter because
	 * GetDatiConnessioni lists the values in that same order. Example: with keys "Home", "Office",
	 * "Shop", id 1 acts on "Office".
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("EVENTO "+e.getActionCommand());
		int index = e.getID();
		Object[] keys = listaConnessioni.keySet().toArray();
		String nomeConnessione= keys[index].toString();
		// The stored preferred flag is read and then overwritten: preferita ends true only for the
		// row whose name matches the connection in use, ignoring case, and that is what the delete
		// dialog needs to pass the in-use flag on.
		boolean preferita = listaConnessioni.get(keys[index]).getConnessionePreferita();
		if (keys[index].toString().equalsIgnoreCase(nomeCentrale))
			preferita = true;
		else
			preferita = false;
		// Delete asks for confirmation; the list changes only in the dialog's OK handler.
		if (e.getActionCommand().equalsIgnoreCase("CancellaImpianto")){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("conferma");
            if (prev != null) 
                ft.remove(prev);
            ft.addToBackStack(null);
			DialogFragment DF = new MyDialogFragmentEliminazione("Eliminazione", nomeConnessione, preferita);
			DF.show(ft, "conferma");
		}
		else if (e.getActionCommand().equalsIgnoreCase("ModificaImpianto")){
			// Edit sets the values one by one on a new DatiConnessione, so name, number, type and
			// flag changes made in the dialog do not reach the stored entry before a save. The
			// dialog is registered as "dialog_modifica", which selects edit mode, and receives the
			// old name.
			datiNuovaConnessione=new DatiConnessione();
			DatiConnessione temp = listaConnessioni.get(nomeConnessione);
			datiNuovaConnessione.setNomeConnessione(temp.getNomeConnessione());
			datiNuovaConnessione.setNumeroConnessione(temp.getNumeroConnessione());
			datiNuovaConnessione.setTipoConnessione(temp.getTipoConnessione());
			datiNuovaConnessione.setNomiAree(temp.getNomiAree());
			datiNuovaConnessione.setAreeAbilitate(temp.getAreeAbilitate());
			datiNuovaConnessione.setConnessioneInUso(temp.getConnessioneInUso());
			datiNuovaConnessione.setConnessionePreferita(temp.getConnessionePreferita());
			datiNuovaConnessione.setNomiUscite(temp.getNomiUscite());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog_modifica");
            if (prev != null) 
                ft.remove(prev);
            ft.addToBackStack(null);
			DialogFragment DF = new MyDialogNuovaConnessione(nomeConnessione);
			DF.show(ft, "dialog_modifica");
		}
		else if (e.getActionCommand().equalsIgnoreCase("SelezionaImpianto")){
			// Without a pending command, a confirmation opens only for a row not already in use,
			// and datiNuovaConnessione points at the stored entry. With mostra set a wait message
			// appears instead, and unlike the other dialogs it is not added to the back stack.
			if (!mostra){
				datiNuovaConnessione=listaConnessioni.get(nomeConnessione);
				if (datiNuovaConnessione.getConnessioneInUso()==false){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
		            Fragment prev = getFragmentManager().findFragmentByTag("dialog_seleziona");
		            if (prev != null)
		                ft.remove(prev);
		            ft.addToBackStack(null);
					DialogFragment DF = new MyDialogSelezionaConnessione(nomeConnessione);
					DF.show(ft, "dialog_seleziona");
				}
			}else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
	            Fragment prev = getFragmentManager().findFragmentByTag("conferma");
	            if (prev != null)
	                ft.remove(prev);
				DialogFragment DF = new MyConfermaFragment(8,"impianto",nomeCentrale, "", "", numeroTel);
				DF.show(ft, "conferma");
			}
		}
	}
	
	/**
	 * Loads Connection.con if present and returns whether any record is flagged preferred. After a
	 * leading count byte, each record is name, phone number, type byte, preferred boolean, area
	 * names, area enables and output names, in exactly the order aggiorna_listaConnessioni writes
	 * them. Entries read before a failure stay in listaConnessioni, and letturaErrata then keeps
	 * later rewrites away from the file.
	 */
	private boolean inizializza(){
		boolean esito=false;
		listaConnessioni = new LinkedHashMap<String, DatiConnessione>();
		// Controllo se c'è un file con le impostazioni salvate
		String[] listaFile = cont.fileList();
		// The file list is scanned only to test that Connection.con exists, so a first run yields
		// an empty list and false.
		for (int i=0;i<listaFile.length;i++){
			if (listaFile[i].equalsIgnoreCase("Connection.con")){
				try (FileInputStream InStream = cont.openFileInput("Connection.con")) {
					ObjectInputStream ois;
					ois = new ObjectInputStream(InStream);
					// The count and the type each take one byte, written with write(int), which
					// keeps the low 8 bits; values round-trip only from 0 to 255, and 256
					// connections would read back as 0.
					int NumeroConnessioni = ois.read();
					if (NumeroConnessioni!=0){
						for (int jj=0;jj<NumeroConnessioni;jj++){  
							DatiConnessione datiConnessione =new DatiConnessione();
							String nome = (String)ois.readObject();
							datiConnessione.setNomeConnessione(nome);
							String numero = (String)ois.readObject();
							datiConnessione.setNumeroConnessione(numero);
							int tipo = ois.read();
							datiConnessione.setTipoConnessione(tipo);
							boolean preferita = ois.readBoolean();
							datiConnessione.setConnessionePreferita(preferita);
							// Any preferred record makes the result true, whatever its position.
							if (preferita==true){
								esito=true;
							}
							// With no name given at launch the in-use flag follows the preferred
							// flag; with a name, only the record with that name, ignoring case, is
							// marked, and the others keep the flag of a new DatiConnessione.
							// Example: launched with "office" and records "Home" and "Office",
							// only "Office" is in use.
							if (nomeCentrale.equalsIgnoreCase("")){
								datiConnessione.setConnessioneInUso(preferita);
							}
							else{
								if (nome.equalsIgnoreCase(nomeCentrale)){
									datiConnessione.setConnessioneInUso(true);
								}
							}
							// The casts are unchecked; a record holding another type fails as
							// ClassCastException and ends the read through the catch below.
							LinkedHashMap<String, String> nomiAree =(LinkedHashMap<String, String>)ois.readObject();
							datiConnessione.setNomiAree(nomiAree);
							LinkedHashMap<String, Boolean> abilitazioniAree = (LinkedHashMap<String, Boolean>) ois.readObject();
							datiConnessione.setAreeAbilitate(abilitazioniAree);
							LinkedHashMap<String, String>nomiUscite=(LinkedHashMap<String, String>)ois.readObject();
							datiConnessione.setNomiUscite(nomiUscite);
							
							
							// A repeated name replaces the earlier record's value but keeps its
							// position in the map.
							listaConnessioni.put(nome, datiConnessione);
						}
					}else{ 
						esito=false;
					}
					ois.close();
				}catch (IOException e) {
					// Any failure, I/O or otherwise, makes the result false even if a preferred
					// record was read.
					esito=false;
					letturaErrata=true;
				}catch (Exception es){
					esito=false;
					letturaErrata=true;
				}
			}
		}
		return esito;
	}
	
	/**
	 * Rebuilds the list view from listaConnessioni, rewrites the file and recomputes trovato,
	 * trovato1 and the current connection; a new adapter with this fragment as listener is made on
	 * each call. Each entry flagged in use copies its name, number and type into the current
	 * fields and sets the zone and output buttons; if several are flagged, the last in map order
	 * wins. Example: three entries with the second in use and of type 4 leave both flags true,
	 * that entry current and the two buttons hidden.
	 */
	private void aggiorna_listaConnessioni(){
		int NumeroConnessioni;
		
		View v = vv;
		trovato=false;
		trovato1=false;
		ArrayList<DatiConnessione> searchResults = GetDatiConnessioni();
		final ListView lv1 = (ListView) v.findViewById(R.id.listView1);
		final Button zone = (Button) v.findViewById(R.id.button_zone);
		final Button uscite = (Button) v.findViewById(R.id.button_uscite);
		MyCustomElencoImpiantiAdapter customAd = new MyCustomElencoImpiantiAdapter(cont, searchResults);
		customAd.addActionListener(this);
		lv1.setAdapter(customAd);
		
		// The whole file is truncated and rewritten on every call. That includes calls made only to
		// refresh the list after a dialog is cancelled. After a failed read the list goes to memory
		// only, until a save or a deletion.
		try (OutputStream OutStream = letturaErrata ? new ByteArrayOutputStream() : cont.openFileOutput("Connection.con", Context.MODE_PRIVATE)){
			NumeroConnessioni = listaConnessioni.size();
			Object[] values = listaConnessioni.values().toArray();
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(OutStream);
			// Same layout that inizializza reads: the count byte first, then the seven values of
			// each record.
			oos.write(NumeroConnessioni);
			if (NumeroConnessioni!=0){
				trovato=true;
				for (int jj=0;jj<NumeroConnessioni;jj++){
					DatiConnessione datiConnessione = (DatiConnessione) values[jj];
					oos.writeObject(datiConnessione.getNomeConnessione());
					oos.writeObject(datiConnessione.getNumeroConnessione());
					oos.write(datiConnessione.getTipoConnessione());
					oos.writeBoolean(datiConnessione.getConnessionePreferita());
					oos.writeObject(datiConnessione.getNomiAree());
					oos.writeObject(datiConnessione.getAreeAbilitate());
					oos.writeObject(datiConnessione.getNomiUscite());
					// With no entry in use, the current fields and the buttons' visibility keep
					// their previous values.
					if(datiConnessione.getConnessioneInUso()==true){
						trovato1=true;
						nomeCentrale = datiConnessione.getNomeConnessione();
						numeroTel = datiConnessione.getNumeroConnessione();
						tipoCentrale = datiConnessione.getTipoConnessione();
						if (datiConnessione.getTipoConnessione()==4){
							zone.setVisibility(View.GONE);
							uscite.setVisibility(View.GONE);
						}
						else{
							zone.setVisibility(View.VISIBLE);
							uscite.setVisibility(View.VISIBLE);
						}
					}
				}
			}else{ 
				trovato=false;
			}
			oos.close();
		}
		catch (Exception ex){
			// A failure is only printed; the flags keep whatever the loop had set before it.
			System.out.println("Errore nel settagio dell'outputStream"+ex);
		}
		
	}
	
	/**
	 * Copies the values of listaConnessioni into a list in insertion order, so list position i is
	 * the key at index i used by actionPerformed; an empty map gives an empty list.
	 */
	private ArrayList<DatiConnessione> GetDatiConnessioni() {
	    ArrayList<DatiConnessione> results = new ArrayList<DatiConnessione>();
	    DatiConnessione dati;
	    
	    Object[] values = listaConnessioni.values().toArray();
	    for (int i = 0; i < values.length; i++) {
	    	dati = (DatiConnessione) values[i];
	    	results.add(dati);
	    }
	    return results;
	  }
	
	
	/**
	 * Dialog telling the user to wait for the answer to the previous command, titled with the
	 * connection name. Only its button relabelled "Ok" is visible, and it closes the dialog and
	 * refreshes the list. As a non-static inner fragment built through a constructor, it needs the
	 * lint suppression.
	 */
	@SuppressLint("ValidFragment")
	public class MyConfermaFragment extends DialogFragment {
		private Context cont;
		public Button okButton;
		public View vv;
		private String Numero="";
		private int TipoFragment=0;
		private String nomeCentrale="";
		private String codiceUt="";
		private boolean ricorda=false;
		private String Comando="";
		private String numerotelefono="";
		
		public MyConfermaFragment(int tipo, String numero, String nome, String codice, String comando, String numeroTel){
			Bundle args = new Bundle();
			this.TipoFragment=tipo;
			this.Numero=numero;
			this.nomeCentrale=nome;
			this.codiceUt=codice;
			this.Comando=comando;
			this.numerotelefono=numeroTel;
			setArguments(args);
		}
		
		/**
		 * Stretches the dialog window to full width while wrapping its height.
		 */
		public void onStart() {
	        super.onStart();
	        if (getDialog() != null) {
	        	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	    }
		
		@Override
		public void onResume() {
			super.onResume();
		    // Repeats the width setting on each resume; unlike onStart it assumes the dialog
		    // exists.
		    getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Back and outside touches cannot close it, so only its buttons end it.
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
	        
		/**
		 * The instance is retained, but MainActivity does not let the system re-create fragments,
		 * so after a recreation the dialog is gone. These inner dialogs take most of their data
		 * through constructors rather than the argument bundle.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true);
	        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
	    }
		
	    @Override
	    public void onDestroyView() {
	        // With a retained instance, clearing the dismiss message keeps the dialog from being
	        // dismissed when only its view is destroyed.
	        if (getDialog() != null && getRetainInstance())
	            getDialog().setDismissMessage(null);
	        super.onDestroyView();
	    }
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.nuovo_sms, container, false);
			int blu = inflater.getContext().getResources().getColor(R.color.blu);
			TextView titolo = (TextView) v.findViewById(R.id.titolo);
			TextView testo = (TextView) v.findViewById(R.id.testoSMS);
			Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
			Button OK = (Button) v.findViewById(R.id.btnOk);
			annulla.setVisibility(View.VISIBLE);
			titolo.setText("Impianto "+nomeCentrale);
			titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titolo.setShadowLayer(1.0f, 1.0f, 0.9f, blu);
			testo.setText("Attendere la risposta al comando precedente!");
			annulla.setText("Ok");
			OK.setText("Si");
			OK.setVisibility(View.GONE);
			// The cancel button, relabelled "Ok", closes the dialog and then redraws the list.
			annulla.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                MyConfermaFragment.this.getDialog().dismiss();
					aggiorna_listaConnessioni();
	            }
	        });
			vv=v;
	        return v;
		}
	}
	
	
	/**
	 * Confirmation for making a row the connection in use; it reuses the data layout with the
	 * parameter fields hidden and only a question shown.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogSelezionaConnessione extends DialogFragment {
		private String NomeConnessione;
		public Button okButton;
		public View vv;
		
		public MyDialogSelezionaConnessione(String nomeConnessione){
			Bundle args = new Bundle();
			this.NomeConnessione=nomeConnessione;
			args.putString("nome_Connessione", nomeConnessione);
			setArguments(args);
		}
		
		public void onStart() {
	        super.onStart();
	        if (getDialog() != null) {
	        	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	    }
		
		@Override
		public void onResume() {
			super.onResume();
		    getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
	        
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true);
	        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
	    }
		
	    @Override
	    public void onDestroyView() {
	        if (getDialog() != null && getRetainInstance())
	            getDialog().setDismissMessage(null);
	        super.onDestroyView();
	    }
	    
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.nuova_connessione_dialog, container, false);
			TextView titoloDialog = (TextView) v.findViewById(R.id.titolo);
			TextView titolo1Dialog = (TextView) v.findViewById(R.id.titoloModifica);
			TextView titolo2Dialog = (TextView) v.findViewById(R.id.titoloSeleziona);
			LinearLayout parametri=(LinearLayout)v.findViewById(R.id.parametri);
			final TextView att = (TextView) v.findViewById(R.id.attenzione);
			att.setVisibility(View.GONE);
			titolo1Dialog.setVisibility(View.GONE);
			titoloDialog.setVisibility(View.GONE);
			titolo2Dialog.setVisibility(View.VISIBLE);
			att.setVisibility(View.VISIBLE);
			att.setText(" Selezionare l'impianto '"+NomeConnessione+"'? ");
			att.setTextColor(Color.WHITE);
			parametri.setVisibility(View.GONE);
	        okButton = (Button) v.findViewById(R.id.btnSalva);
	        okButton.setText("Ok");
	        Button annullaButton = (Button) v.findViewById(R.id.btnAnnulla);
	        // Cancel leaves every flag unchanged and only redraws the list.
	        annullaButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	selected = false;
	                MyDialogSelezionaConnessione.this.getDialog().dismiss();
					aggiorna_listaConnessioni();
	            }
	        });
	        
	        // Marks the chosen name in use and every other entry not in use, comparing names
	        // ignoring case; putting existing keys again keeps the map order. It then clears the
	        // code and refreshes, which copies the chosen entry into nomeCentrale, numeroTel and
	        // tipoCentrale, and only then calls the activity, so the callback sees the new
	        // connection.
	        okButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	selected = false;
	        		Object[] keys = listaConnessioni.keySet().toArray();
	        		for(int i = 0; i<keys.length; i++){
	        			String nn= keys[i].toString();
	        			DatiConnessione temp1 = listaConnessioni.get(nn);
	        			if (!nn.equalsIgnoreCase(NomeConnessione)){
	        				temp1.setConnessioneInUso(false);
	            			listaConnessioni.put(nn,temp1);	
	        			}else{
	        				temp1.setConnessioneInUso(true);
	            			listaConnessioni.put(NomeConnessione,temp1);
	        			}
	        		}
	        		codiceCentrale = "";
	        		aggiorna_listaConnessioni();
	        		mCallback.aggiornConnessioneInUso(nomeCentrale, numeroTel, tipoCentrale);
	            	MyDialogSelezionaConnessione.this.getDialog().dismiss();
	            }
	        });
	        
	        vv=v;
	        return v;
		}
	}
	
	
	/**
	 * Confirmation for deleting a row. Tipo is shown upper-cased as the title, and Preferita tells
	 * whether the row is the connection in use.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogFragmentEliminazione extends DialogFragment {
		private int indArea = 0;
		private String NomeConnessione;
		private String Tipo;
		public Button okButton;
		public View vv;
		private boolean Preferita=false;
		
		public MyDialogFragmentEliminazione(String tipo, String nomeConnessione, boolean preferita){
			Bundle args = new Bundle();
			this.Preferita=preferita;
			this.NomeConnessione=nomeConnessione;
			this.Tipo=tipo;
			args.putString("nome_Connessione", nomeConnessione);
			setArguments(args);
		}
		
		public void onStart() {
	        super.onStart();
	        if (getDialog() != null) { 
	        	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	    }
		
		@Override
		public void onResume() {
			super.onResume();
		    getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true);
	        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
	    }
	    
	    @Override
	    public void onDestroyView() {
	        if (getDialog() != null && getRetainInstance())
	            getDialog().setDismissMessage(null);
	        super.onDestroyView();
	    }	
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.nuova_connessione_dialog, container, false);
			LinearLayout parametri=(LinearLayout)v.findViewById(R.id.parametri);
			parametri.setVisibility(View.GONE);
			TextView titolo1Dialog = (TextView) v.findViewById(R.id.titoloModifica);
			titolo1Dialog.setVisibility(View.GONE);
			TextView titoloDialog1 = (TextView) v.findViewById(R.id.titoloSeleziona);
			titoloDialog1.setVisibility(View.GONE);
			TextView titolo = (TextView) v.findViewById(R.id.titolo);
			final TextView messaggio = (TextView) v.findViewById(R.id.attenzione);
	        okButton = (Button) v.findViewById(R.id.btnSalva);
	        okButton.setText("Elimina");
	        Button annullaButton = (Button) v.findViewById(R.id.btnAnnulla);
	        titolo.setText("  "+Tipo.toUpperCase());
	        messaggio.setText("L'impianto '"+NomeConnessione +"' verrà eliminato ");
	        messaggio.setTextColor(Color.WHITE);
	        titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        // Cancel only closes the dialog; the list is not touched.
	        annullaButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                MyDialogFragmentEliminazione.this.getDialog().dismiss();
	            }
	        });
	        
	        // Removes the entry by exact key, then, when the deleted row was in use and others
	        // remain, marks the first remaining entry in use; the preferred flag is not moved.
	        // Example: with "Home" in use followed by "Office", deleting "Home" makes "Office" in
	        // use, and the refresh makes it current. The activity gets the removed name for its
	        // SMS list, and letturaErrata is cleared so the rewrite reaches the file.
	        okButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	MyDialogFragmentEliminazione.this.getDialog().dismiss();
	        		listaConnessioni.remove(NomeConnessione);
	        		Object[] keys= listaConnessioni.keySet().toArray();
	        		if (listaConnessioni.size()>0&Preferita==true)
	        			listaConnessioni.get(keys[0]).setConnessioneInUso(true);
	        		mCallback.aggiornaSMSlist(NomeConnessione);
	        		letturaErrata = false;
	        		aggiorna_listaConnessioni();
	            }
	        });
			vv=v;
	        return v;
		}
		
	}
	
	/**
	 * Data dialog for name, phone number, type and preferred star, used for new entries, for edits
	 * and on return from the names dialog. Its names button opens the names dialog after
	 * validation; Ok saves straight into listaConnessioni.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogNuovaConnessione extends DialogFragment {
		
		/**
		 * Name of the entry being edited, or empty for a new connection; the duplicate-number
		 * check exempts the entry with this name.
		 */
		private String NomeConnessione;
		private String Titolo="";
		public View vv;
		/**
		 * Key the save replaces; empty means the save adds a new entry.
		 */
		String Key_vecchia_Connessione="";
		/**
		 * State of the preferred star, toggled by the image and its label.
		 */
		private boolean preferito=false;
		
		public MyDialogNuovaConnessione(String nomeConnessione){
	        Bundle args = new Bundle();
	        this.NomeConnessione = nomeConnessione;
	        setArguments(args);
		}
		
		public void onStart() {
	        super.onStart();
	        if (getDialog() != null) { 
	        	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	    }
		
		@Override
	    public void onResume() {
	        super.onResume();
	        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    }
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        // The mode comes only from which tag is registered in the fragment manager. "dialog"
	        // means new, "dialog_modifica" means edit, and "dialog_modifica_temp" means coming
	        // back from the names dialog. Titolo then doubles as the mode flag for the checks
	        // below, which test it for "NUOVO": back from the names dialog with no old name, the
	        // connection is still a new one.
	        if (getFragmentManager().findFragmentByTag("dialog_modifica") != null){
	           	Titolo="Modifica Impianto";
	           // In the edit modes a type is already set, so the type check must pass without a
	           // spinner touch.
	           selected = true;
	        }else if(getFragmentManager().findFragmentByTag("dialog_modifica_temp") != null){
	           	Titolo=NomeConnessione.equals("") ? "Nuovo Impianto" : "Modifica Impianto";
	           	selected = true;
	        }
	        else
	           	Titolo="Nuovo Impianto";
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        return dialog;
	    }
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true);
	        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
	    }
		
	    @Override
	    public void onDestroyView() {
	        if (getDialog() != null && getRetainInstance())
	            getDialog().setDismissMessage(null);
	        super.onDestroyView();
	    }
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	
	    	// Builds the form and wires the names, star, cancel and save handlers; each handler
	    	// reads the shared outer fields at the moment it runs, not when the view was built.
	    	final View v = inflater.inflate(R.layout.nuova_connessione_dialog_personalizza_nomi_1, container, false); 
	    	
			final TextView titoloDialog = (TextView) v.findViewById(R.id.titolo);
			TextView titolo1Dialog = (TextView) v.findViewById(R.id.titoloModifica);
			
			
			final TextView att = (TextView) v.findViewById(R.id.attenzione);
			att.setVisibility(View.GONE);
			final EditText nomeImpianto = (EditText)v.findViewById(R.id.nomeImpianto);
			nomeImpianto.setImeOptions(EditorInfo.IME_ACTION_DONE);
			nomeImpianto.setSelected(false);
			final EditText numTelefono = (EditText)v.findViewById(R.id.numeroTelefono);
			numTelefono.setImeOptions(EditorInfo.IME_ACTION_DONE);
			final ImageView imagePreferito=(ImageView)v.findViewById(R.id.imageCheck);
			final TextView impostaPreferito = (TextView)v.findViewById(R.id.impostaPreferito);
			final Drawable check=inflater.getContext().getResources().getDrawable(R.drawable.check);
			final Drawable check_sel=inflater.getContext().getResources().getDrawable(R.drawable.check_sel);
			final Drawable star=inflater.getContext().getResources().getDrawable(R.drawable.star);
			final Drawable star_sel=inflater.getContext().getResources().getDrawable(R.drawable.star_sel);
			Resources res = getResources();
			final int giallo = res.getColor(R.color.giallo_star);
			
			if (getFragmentManager().findFragmentByTag("dialog_modifica")!=null){
			    titolo1Dialog.setVisibility(View.VISIBLE);
			    titoloDialog.setVisibility(View.GONE);
			}else if (getFragmentManager().findFragmentByTag("dialog_modifica_temp") != null){
				titolo1Dialog.setVisibility(View.VISIBLE);
				titoloDialog.setVisibility(View.GONE);
			}else{
				nomeImpianto.requestFocus();
				titolo1Dialog.setVisibility(View.GONE);
				titoloDialog.setVisibility(View.VISIBLE);
			}
			vv=v;
			
			// The shared adapter and listeners go on this dialog's spinner, so a choice lands in
			// tipoCentrale and selected.
			typeSpinner = (Spinner) vv.findViewById(R.id.tipoCentrale);
			typeSpinner.setAdapter(typeSpinnerAdapter);
			typeSpinner.setOnTouchListener(typeSpinnerTouchListener);
			typeSpinner.setOnItemSelectedListener(typeSelectedListener);
			
			// A new connection starts from an empty DatiConnessione. In both edit modes the fields
			// come from datiNuovaConnessione, which must be set before this dialog is shown. Both
			// record the old name in Key_vecchia_Connessione: "dialog_modifica" from the entry,
			// "dialog_modifica_temp" from NomeConnessione, which the names dialog passes on (empty
			// for a new connection).
			if(getFragmentManager().findFragmentByTag("dialog")!=null){
			 	// New mode always starts from an empty record, dropping whatever an earlier dialog
			 	// left in datiNuovaConnessione.
			 	datiNuovaConnessione= new DatiConnessione();
			 
			}else if (getFragmentManager().findFragmentByTag("dialog_modifica")!=null){
				Key_vecchia_Connessione=datiNuovaConnessione.getNomeConnessione();
				int prog = datiNuovaConnessione.getTipoConnessione();
				nomeImpianto.setText(datiNuovaConnessione.getNomeConnessione());
				numTelefono.setText(datiNuovaConnessione.getNumeroConnessione());
				// setSelection also fires typeSelectedListener, which writes the stored type into
				// tipoCentrale.
				typeSpinner.setSelection(prog);
				preferito = datiNuovaConnessione.getConnessionePreferita();
				// The star's look mirrors preferito: plain check and white text when off, selected
				// check, yellow text and filled star when on.
				if (preferito==false){
					imagePreferito.setImageDrawable(check);
					impostaPreferito.setTextColor(Color.WHITE);
					impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
				}else{
					imagePreferito.setImageDrawable(check_sel);
					impostaPreferito.setTextColor(giallo);
					impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star_sel, null);
				}
			}else if (getFragmentManager().findFragmentByTag("dialog_modifica_temp") != null){
				Key_vecchia_Connessione=NomeConnessione;
				int prog = datiNuovaConnessione.getTipoConnessione();
				nomeImpianto.setText(datiNuovaConnessione.getNomeConnessione());
				numTelefono.setText(datiNuovaConnessione.getNumeroConnessione());
				typeSpinner.setSelection(prog);
				preferito = datiNuovaConnessione.getConnessionePreferita();
				if (preferito==false){
					imagePreferito.setImageDrawable(check);
					impostaPreferito.setTextColor(Color.WHITE);
					impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
				}else{
					imagePreferito.setImageDrawable(check_sel);
					impostaPreferito.setTextColor(giallo);
					impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star_sel, null);
				}
			}
			
			final TextView buttonNomi = (TextView) v.findViewById(R.id.buttonNomi);
			
			// On release the names button normalises the number, runs the same three checks as Ok,
			// fills datiNuovaConnessione and opens the names dialog; actions other than down and
			// up return false.
			buttonNomi.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {     
					case MotionEvent.ACTION_DOWN:
						buttonNomi.setTextColor(Color.BLACK);
						return true;         
					case MotionEvent.ACTION_UP:
					{
					buttonNomi.setTextColor(Color.WHITE);
					String nome = nomeImpianto.getText().toString();
					String num = numTelefono.getText().toString();
					// Only spaces are removed from the number: "333 12 34" becomes "3331234",
					// while other separators stay.
					String[] temp = num.split(" ");
					num="";
					for (int i=0; i<temp.length;i++){
						num+=temp[i];
					}
					String nome_temp = "";
					boolean controllo = false;
					// Finds whether any stored entry has this number, ignoring case; nome_temp
					// ends as the name of the last match.
					Object[] chiavi = listaConnessioni.keySet().toArray();	
					for(int i=0;i<listaConnessioni.size();i++){
						String num_temp = listaConnessioni.get(chiavi[i]).getNumeroConnessione();
						if(num_temp.equalsIgnoreCase(num)){
							controllo = true;
							nome_temp = listaConnessioni.get(chiavi[i]).getNomeConnessione();
						}
					}
					// Checks in order: a new entry may not reuse a name stored under exactly that
					// key; a number may not belong to another entry, where in the edit modes the
					// entry named NomeConnessione is exempt; and name, number and type choice must
					// all be present. Example: editing "Home" with its own number passes the
					// second check because the match is "Home" itself.
					if((Titolo.toUpperCase().contains("NUOVO") &listaConnessioni.containsKey(nome))){
						att.setVisibility(View.VISIBLE);
						att.setText("ATTENZIONE! Nome connessione già presente");
					}else if ((Titolo.toUpperCase().contains("NUOVO")&controllo)||(!Titolo.toUpperCase().contains("NUOVO")&controllo&!nome_temp.equalsIgnoreCase(NomeConnessione))){
						att.setVisibility(View.VISIBLE);
						att.setText("ATTENZIONE! Numero telefono già associato ad un'altra connessione");
					}else if (nome.equalsIgnoreCase("")||num.equalsIgnoreCase("")||selected==false){
						att.setVisibility(View.VISIBLE);
						att.setText("Specificare tutti i campi di selezione");
					}else {
						// Writes the form into datiNuovaConnessione before the names dialog reads
						// it.
						int tipo=tipoCentrale;
						datiNuovaConnessione.setNomeConnessione(nome);
						datiNuovaConnessione.setNumeroConnessione(num);
						datiNuovaConnessione.setTipoConnessione(tipoCentrale);
						datiNuovaConnessione.setConnessionePreferita(preferito);
						
						LinkedHashMap<String, String> nomiAree=new LinkedHashMap<String, String>();
						LinkedHashMap<String, Boolean> abilitazioniAree=new LinkedHashMap<String, Boolean>();
						// A new entry gets the default area maps of the chosen type; any index
						// other than 0 to 3 takes the Pratika defaults.
						if (getFragmentManager().findFragmentByTag("dialog")!=null){
							if (tipo==0){
								nomiAree=nomiDefaultNova;
								abilitazioniAree = abilitazioniDefaultNova;
							}else if (tipo ==1){
								nomiAree = nomiDefaultKappa48;
			    				abilitazioniAree = abilitazioniDefaultKappa48;
								}else if (tipo==2){
									nomiAree = nomiDefaultKappa96;
			    					abilitazioniAree = abilitazioniDefaultKappa96;
								}else if (tipo==3){
									nomiAree = nomiDefaultKappa240;
			    					abilitazioniAree = abilitazioniDefaultKappa240;
								}else{
									nomiAree = nomiDefaultPratika;
			    					abilitazioniAree = abilitazioniDefaultPratika;
								}
							datiNuovaConnessione.setNomiAree(nomiAree);
				    		datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
	    				
	    				}else{
	    					// In the edit modes the stored area map is kept only if it fits the
	    					// chosen type: 3 areas for Nova, 8 for Kappa 96, 16 for Kappa 240, and
	    					// 4 for both Kappa 48 and Pratika, told apart by the first key.
	    					// Otherwise the defaults replace the areas, and for types 0 to 3 the
	    					// output names are emptied too. Example: a Pratika entry with keys "1"
	    					// to "4" switched to Kappa 48 still has 4 areas, but its first key
	    					// holds "1", so it gets areas A to D.
	    					int numAree= datiNuovaConnessione.getNomiAree().keySet().toArray().length;
			    			LinkedHashMap<String, String> nuoviNomiUscite = new LinkedHashMap<String, String>();
							if (tipoCentrale==0){
								if (numAree!=3){
									nomiAree=nomiDefaultNova;
									abilitazioniAree = abilitazioniDefaultNova;
									datiNuovaConnessione.setNomiAree(nomiAree);
									datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
									datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
								}
							}else if (tipoCentrale==1){
								if (numAree!=4||datiNuovaConnessione.getNomiAree().keySet().toArray()[0].toString().contains("1")){
									nomiAree = nomiDefaultKappa48;
				    				abilitazioniAree = abilitazioniDefaultKappa48;
				    				datiNuovaConnessione.setNomiAree(nomiAree);
		    						datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
		    						datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
									}
							}else if(tipoCentrale==2){
								if (numAree!=8){
									nomiAree = nomiDefaultKappa96;
				    				abilitazioniAree = abilitazioniDefaultKappa96;
				    				datiNuovaConnessione.setNomiAree(nomiAree);
				    				datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
				    				datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
								}
							}else if(tipoCentrale==3){
								if (numAree!=16){
									nomiAree = nomiDefaultKappa240;
				    				abilitazioniAree = abilitazioniDefaultKappa240;
				    				datiNuovaConnessione.setNomiAree(nomiAree);
				    				datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
				    				datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
								}
							}else{
								if (numAree!=4||datiNuovaConnessione.getNomiAree().keySet().toArray()[0].toString().contains("A")){
									nomiAree = nomiDefaultPratika;
			    					abilitazioniAree = abilitazioniDefaultPratika;
			    					datiNuovaConnessione.setNomiAree(nomiAree);
			    					datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
								}
							}
						}
						
						// The data dialog closes before the names dialog opens, and the old key
						// travels with the names dialog so it can hand it back.
						MyDialogNuovaConnessione.this.getDialog().dismiss();
					    FragmentTransaction ft = getFragmentManager().beginTransaction();
					    Fragment prev = getFragmentManager().findFragmentByTag("personalizza_Nomi");
					    if (prev != null) 
					        ft.remove(prev);
					    MyPersonalizzaNomiFragment FragmentNomi=new MyPersonalizzaNomiFragment(Key_vecchia_Connessione); 
					    FragmentNomi.show(ft, "personalizza_Nomi");
					 }
					}
				return true;
				}
			return false;
			}	
			});
			
			// Tapping either text field hides the warning line.
			nomeImpianto.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					att.setVisibility(View.GONE);
	            }
	        });
			
			numTelefono.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					att.setVisibility(View.GONE);
	            }
	        });
			
			// The image and its label toggle the same preferito flag and draw the same two states.
			imagePreferito.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					if (preferito==false){
						imagePreferito.setImageDrawable(check_sel);
						impostaPreferito.setTextColor(giallo);
						impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star_sel, null);
						preferito=true;
					}
					else{
						imagePreferito.setImageDrawable(check);
						impostaPreferito.setTextColor(Color.WHITE);
						impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
						preferito=false;
					}
	            }
	        });
			
			impostaPreferito.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
					if (preferito==false){
						imagePreferito.setImageDrawable(check_sel);
						impostaPreferito.setTextColor(giallo);
						impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star_sel, null);
						preferito=true;
					}
					else{
						imagePreferito.setImageDrawable(check);
						impostaPreferito.setTextColor(Color.WHITE);
						impostaPreferito.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
						preferito=false;
					}
	            }
	        });
			
			Button annulla = (Button)v.findViewById(R.id.btnAnnulla);
			// Cancel stores nothing; the refresh also brings tipoCentrale back from the in-use
			// entry after the spinner may have changed it.
			annulla.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	selected = false;
	            	MyDialogNuovaConnessione.this.getDialog().dismiss();
					aggiorna_listaConnessioni();
	            }
	        });
	        
			final Button Ok = (Button)v.findViewById(R.id.btnSalva);
			// When a selection dialog is registered, Ok is labelled "Si".
			if (getFragmentManager().findFragmentByTag("dialog_seleziona")!=null)
				Ok.setText("Si");
			// Save: hides the keyboard, normalises the number and runs the same checks as the
			// names button, then applies the form, places datiNuovaConnessione in listaConnessioni
			// and rewrites the file.
			Ok.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	            		      Context.INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(Ok.getWindowToken(), 0);
	            		String nome = nomeImpianto.getText().toString();
		    			String num = numTelefono.getText().toString();
		    			String[] temp = num.split(" ");
		    			num="";
		    			for (int i=0; i<temp.length;i++){
		    				num+=temp[i];
		    			}
		    			String nome_temp = "";
						boolean controllo = false;
		    			Object[] chiavi = listaConnessioni.keySet().toArray();	
		    			for(int i=0;i<listaConnessioni.size();i++){
		    				String num_temp = listaConnessioni.get(chiavi[i]).getNumeroConnessione();
		    				if(num_temp.equalsIgnoreCase(num)){
		    					controllo = true;
		    					nome_temp = listaConnessioni.get(chiavi[i]).getNomeConnessione();
		    				}
		    			}
		    			if((Titolo.toUpperCase().contains("NUOVO") &listaConnessioni.containsKey(nome))){
		    				att.setVisibility(View.VISIBLE);
		    				att.setText("ATTENZIONE! Nome connessione già presente");
		    			}else if ((Titolo.toUpperCase().contains("NUOVO")&controllo)||(!Titolo.toUpperCase().contains("NUOVO")&controllo&!nome_temp.equalsIgnoreCase(NomeConnessione))){
		    				att.setVisibility(View.VISIBLE);
		    				att.setText("ATTENZIONE! Numero telefono già associato ad un'altra connessione");
		    			}else if (nome.equalsIgnoreCase("")||num.equalsIgnoreCase("")||selected==false){
		    				att.setVisibility(View.VISIBLE);
		    				att.setText("Specificare tutti i campi di selezione");
		    			}else{
		    				boolean aggiunto = false;
		    				// Cleared for after the save; the new-entry branch sets it again
		    				// before returning, so the second press still passes the type check.
		    				selected = false;
		    				// In the edit started from the list, a changed number deletes the old
		    				// number's ".sms" file from private storage, and if that number is the
		    				// current one the activity refreshes its SMS list. This must run
		    				// before the new number is set, while datiNuovaConnessione still holds
		    				// the old one.
		    				if ((getFragmentManager().findFragmentByTag("dialog_modifica")!=null)&&(!num.equalsIgnoreCase(datiNuovaConnessione.getNumeroConnessione()))){
		    					String[] listaFile = cont.fileList();
		    					for (int i=0;i<listaFile.length;i++){
		    						if (listaFile[i].equalsIgnoreCase(datiNuovaConnessione.getNumeroConnessione()+".sms")){
		    							File cancella = cont.getFileStreamPath(datiNuovaConnessione.getNumeroConnessione()+".sms");
			    				    	cancella.delete();
		    						}
		    					}
		    					if (datiNuovaConnessione.getNumeroConnessione().equalsIgnoreCase(numeroTel))
		    						mCallback.aggiornListaSMS();
		    				}
		    				datiNuovaConnessione.setNomeConnessione(nome);
		    	    		datiNuovaConnessione.setNumeroConnessione(num);
		    	    		datiNuovaConnessione.setTipoConnessione(tipoCentrale);
		    	    		datiNuovaConnessione.setConnessionePreferita(preferito);
		    	    		
		    	    		LinkedHashMap<String, String> nomiAree=new LinkedHashMap<String, String>();
		    	    		LinkedHashMap<String, Boolean> abilitazioniAree=new LinkedHashMap<String, Boolean>();
		    	    		
		    	    		// A new entry takes the default areas of its chosen type; index 4 or
		    	    		// any other outside 0 to 3 takes the Pratika defaults.
		    	    		if (getFragmentManager().findFragmentByTag("dialog")!=null){
		    	    			if (tipoCentrale==0){
			    					nomiAree=nomiDefaultNova;
			    					abilitazioniAree = abilitazioniDefaultNova;
			    				}else if (tipoCentrale ==1){
			    					nomiAree = nomiDefaultKappa48;
			    					abilitazioniAree = abilitazioniDefaultKappa48;
			    				}else if (tipoCentrale==2){
			    					nomiAree = nomiDefaultKappa96;
			    					abilitazioniAree = abilitazioniDefaultKappa96;
			    				}else if (tipoCentrale==3){
			    					nomiAree = nomiDefaultKappa240;
			    					abilitazioniAree = abilitazioniDefaultKappa240;
			    				}else{
			    					nomiAree = nomiDefaultPratika;
			    					abilitazioniAree = abilitazioniDefaultPratika;
			    				}
			    				datiNuovaConnessione.setNomiAree(nomiAree);
			    				datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
		    	    		// A new entry needs two presses: with the warning line hidden or
		    	    		// showing the "Specificare" text, the press shows a hint about
		    	    		// customising names and returns without saving; with any other text
		    	    		// showing, normally that hint, it saves. Example: the first press
		    	    		// shows the hint, the second stores the entry.
		    	    		if (!att.isShown()){
		    	    			selected = true;
		    	    			if (tipoCentrale== 4)
		    	    				att.setText("Per personalizzare i nomi delle zone, premere su 'Personalizza nomi', altrimenti salvare");
		    	    			else	
		    	    				att.setText("Per personalizzare i nomi delle aree e delle uscite, premere su 'Personalizza nomi', altrimenti salvare");
		    	    			att.setVisibility(View.VISIBLE);
		    	    			return;
		    	    		}else if (att.getText().toString().contains("Specificare")){
		    	    			selected = true;
		    	    			if (tipoCentrale==4)
		    	    				att.setText("Per personalizzare i nomi delle zone, premere su 'Personalizza nomi', altrimenti salvare");
		    	    			else
		    	    				att.setText("Per personalizzare i nomi delle aree e delle uscite, premere su 'Personalizza nomi', altrimenti salvare");
		    	    			att.setVisibility(View.VISIBLE);
		    	    			return;
		    	    			}
			    				
		    	    		}else{
		    	    			// Same fit test as the names button; here a replaced area map
		    	    			// always empties the output names, Pratika included.
		    	    			int numAree= datiNuovaConnessione.getNomiAree().keySet().toArray().length;
				    			LinkedHashMap<String, String> nuoviNomiUscite = new LinkedHashMap<String, String>();
								if (tipoCentrale==0){
									if (numAree!=3){
										nomiAree=nomiDefaultNova;
										abilitazioniAree = abilitazioniDefaultNova;
										datiNuovaConnessione.setNomiAree(nomiAree);
										datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
										datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
									}
								}else if (tipoCentrale==1){
									if (numAree!=4||datiNuovaConnessione.getNomiAree().keySet().toArray()[0].toString().contains("1")){
										nomiAree = nomiDefaultKappa48;
					    				abilitazioniAree = abilitazioniDefaultKappa48;
					    				datiNuovaConnessione.setNomiAree(nomiAree);
			    						datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
			    						datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
										}
								}else if(tipoCentrale==2){
									if (numAree!=8){
										nomiAree = nomiDefaultKappa96;
					    				abilitazioniAree = abilitazioniDefaultKappa96;
					    				datiNuovaConnessione.setNomiAree(nomiAree);
					    				datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
					    				datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
									}
								}else if(tipoCentrale==3){
									if (numAree!=16){
										nomiAree = nomiDefaultKappa240;
					    				abilitazioniAree = abilitazioniDefaultKappa240;
					    				datiNuovaConnessione.setNomiAree(nomiAree);
					    				datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
					    				datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
									}
								}else{
									if (numAree!=4||datiNuovaConnessione.getNomiAree().keySet().toArray()[0].toString().contains("A")){
										nomiAree = nomiDefaultPratika;
				    					abilitazioniAree = abilitazioniDefaultPratika;
				    					datiNuovaConnessione.setNomiAree(nomiAree);
				    					datiNuovaConnessione.setAreeAbilitate(abilitazioniAree);
				    					datiNuovaConnessione.setNomiUscite(nuoviNomiUscite);
									}
								}
			    				Object[] chiaviTemp = datiNuovaConnessione.getNomiAree().keySet().toArray();
			    				if (tipoCentrale==0){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultNova.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}else if (tipoCentrale==0){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultNova.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}else if (tipoCentrale ==1){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultKappa48.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}else if (tipoCentrale ==2){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultKappa96.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}else if (tipoCentrale ==3){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultKappa240.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}else if (tipoCentrale ==4){
			    					for (int j = 0; j<chiaviTemp.length;j++){
			    						String nomeDefault = nomiDefaultPratika.get(chiaviTemp[j]);
			    						String nomeScelto = datiNuovaConnessione.getNomiAree().get(chiaviTemp[j]);
			    						if (!nomeDefault.equalsIgnoreCase(nomeScelto)){
			    						}
			    	    			}
			    				}
		  	    	    	}
		    	    		
		    	    		// The first connection ever saved becomes preferred and in use.
		    	    		// Otherwise a preferred save rebuilds the map in its old order,
		    	    		// clearing the preferred flag on every entry except the one matching
		    	    		// the new or the old name, which is replaced in place by
		    	    		// datiNuovaConnessione under the new name.
		    	    		Object[] keys={};
		    	    		if (listaConnessioni.size()==0){
		    	    			datiNuovaConnessione.setConnessionePreferita(true);
		    	    			datiNuovaConnessione.setConnessioneInUso(true);
		    	    		}else{
		    	    			if (preferito==true){
		    	    				keys = listaConnessioni.keySet().toArray();
		    	    				LinkedHashMap<String, DatiConnessione> lista_temp = new LinkedHashMap<String, DatiConnessione>();
		    	    		        for(int i = 0; i<keys.length; i++){
		    	    		        	lista_temp.put(keys[i].toString(),listaConnessioni.get(keys[i]));
		    	    		        }
		    	    		        listaConnessioni.clear();
		    	    		        for(int i = 0; i<keys.length; i++){
		    	    		        	String nn= keys[i].toString();
		    	    		        	DatiConnessione temp1 = lista_temp.get(nn);
		    	    		        	// Example: keys A, B, C with B renamed D and starred give
		    	    		        	// A, D, C, with A and C no longer preferred and aggiunto
		    	    		        	// set.
		    	    		        	if (!nn.equalsIgnoreCase(nome)&!nn.equalsIgnoreCase(Key_vecchia_Connessione)){
		    		        				temp1.setConnessionePreferita(false);
		    		            			listaConnessioni.put(nn, temp1);	
		    		        			}else{
		    		        				aggiunto=true;
		    		        				if (!Key_vecchia_Connessione.equalsIgnoreCase("")){
		    		        					listaConnessioni.remove(Key_vecchia_Connessione);
		    		        				}
		    		        				listaConnessioni.put(nome, datiNuovaConnessione);
		    		            	  }
		    	    		      }
		    	    			}
		    	    		}
		    	    		// Not yet placed: a new name with no old key is appended; otherwise
		    	    		// the map is rebuilt in order and the entry matching the new or the
		    	    		// old name is replaced in place, so a renamed entry keeps its
		    	    		// position.
		    	    		if (!aggiunto){
		    	    			String key = datiNuovaConnessione.getNomeConnessione();
		    	    			keys = listaConnessioni.keySet().toArray();
		    	    			// Example: a new entry E added to keys A, B, C gives A, B, C, E.
		    	    			if (!listaConnessioni.containsKey(key)&Key_vecchia_Connessione.equalsIgnoreCase("")){
		    	    				listaConnessioni.put(key, datiNuovaConnessione);
		    	    			}else{
		    	    				LinkedHashMap<String, DatiConnessione> lista_temp = new LinkedHashMap<String, DatiConnessione>();
		    		    			for(int i = 0; i<keys.length; i++){
		    		    		        lista_temp.put(keys[i].toString(),listaConnessioni.get(keys[i]));
		    		    			}
		    		    			listaConnessioni.clear();
		    		    			for(int i = 0; i<keys.length; i++){
		    		    				String nn= keys[i].toString();
		    		    				DatiConnessione temp1 = lista_temp.get(nn);
		    		    				if (!nn.equalsIgnoreCase(key)&!nn.equalsIgnoreCase(Key_vecchia_Connessione)){
		    			    				listaConnessioni.put(nn, temp1);	
		    			    		}else{
		    			    			if (!Key_vecchia_Connessione.equalsIgnoreCase("")){
		    			    				listaConnessioni.remove(Key_vecchia_Connessione);
		    			    			}
		    			    			listaConnessioni.put(key, datiNuovaConnessione);
		    			    		}
		    		    			}
		    	    			}
		    	    		}
		    	    		// Clearing letturaErrata lets this rewrite replace the file even after
		    	    		// a failed read.
		    	    		letturaErrata = false;
		    	    		aggiorna_listaConnessioni();
		                	MyDialogNuovaConnessione.this.getDialog().dismiss();
		    			}
	    	    		
	            }
	        });
	        	        
	        return v;
	    }
	}
	
	
	/**
	 * Names dialog with two panes, area names with enables and output names keyed by number,
	 * switched by two buttons. The data button stores the names in datiNuovaConnessione and
	 * reopens the data dialog under "dialog_modifica_temp"; Salva stores them and places the entry
	 * in listaConnessioni. It listens to the output grid's adapter for row events.
	 */
	@SuppressLint("ValidFragment")
	public class MyPersonalizzaNomiFragment extends DialogFragment implements ActionListener {
		
		public View vv;
		/**
		 * Old key from the data dialog, empty for a new connection; it is handed back to the data
		 * dialog and used as the key to replace on save.
		 */
		private String keyVecchiaConnessione="";
		private String Titolo="";
		/**
		 * Maps collected from the grids when a button checks them; output names are keyed by their
		 * number.
		 */
		private LinkedHashMap<String, String>NomiModificati;
		private LinkedHashMap<String, String>NomiUsciteModificati;
		private LinkedHashMap<String, Boolean>AbilitazioniModificate;
		/**
		 * Rows in the output grid: at least 3 for Nova, 4 for Kappa 48 and 8 for the other types,
		 * more when more names are stored.
		 */
		private int numUscite;
		private MyCustomRowNomiUsciteAdapter adapter1;
		private GridView grigliaUscite;
		public Button okButton;
		private TextView attenzione;
		
		public MyPersonalizzaNomiFragment(String key_vecchia){
	        Bundle args = new Bundle();
			this.keyVecchiaConnessione=key_vecchia;
	        setArguments(args);
		}
		
		public void onStart() {
	        super.onStart();
	        if (getDialog() != null) { 
	        	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        }
	    }
		
		@Override
	    public void onResume() {
	        super.onResume();
	        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    }
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = super.onCreateDialog(savedInstanceState);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        // In the edit modes a type already exists, so the type flag is raised; pan mode moves
	        // the window rather than resizing it when the soft keyboard opens.
	        if (getFragmentManager().findFragmentByTag("dialog_modifica_temp") != null){
	           	Titolo="Modifica Impianto";
	           	selected = true;
	        }else if(getFragmentManager().findFragmentByTag("dialog_modifica") != null){
	           	Titolo="Modifica Impianto";
	           	selected = true;
	        }
	        else
	           	Titolo="Nuovo Impianto";
	        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        return dialog;
	    }
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true);
	        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
	    }
		
	    @Override
	    public void onDestroyView() {
	        if (getDialog() != null && getRetainInstance())
	            getDialog().setDismissMessage(null);
	        super.onDestroyView();
	    }
	    
	    /**
	     * "AggiungiUscita" rebuilds the output grid. Rows with both a name and a number are kept,
	     * keyed by number so a later row with the same number wins; with no complete row the count
	     * is the type's minimum, otherwise the event id plus one but never below that minimum.
	     * Example with a complete row: Kappa 96 with id 8 gives 9 rows, Nova with id 1 gives 3.
	     */
	    @Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("EVENTO "+e.getActionCommand());
			int num = e.getID();
			if (e.getActionCommand().equalsIgnoreCase("AggiungiUscita")){
				int tipo = datiNuovaConnessione.getTipoConnessione();
				NomiUsciteModificati.clear();
				for (int i=0;i<adapter1.getCount();i++){
					String valore = adapter1.getNomi(i);
					String numero = adapter1.getNumeri(i);
					if (!valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
						NomiUsciteModificati.put(numero, valore);
					}
				}
				if (NomiUsciteModificati.size()==0){
			    	if (tipo==0)
			    		numUscite=3;
			    	else if (tipo==1)
			    		numUscite = 4;
			    	else
			    		numUscite=8;
				}else{
					num=num+1;
					if (tipo==0){
						if (num<3)
							numUscite=3;
						else
							numUscite=num;
					}else if(tipo==1){
						if (num<4)
							numUscite=4;
						else
							numUscite=num;
					}else{
						if (num<8)
							numUscite=8;
						else
							numUscite = num;
					}
				}
				// The listener moves from the old adapter to the new one. NomiUsciteModificati
				// then gets a new map instead of a clear, so later clear calls do not touch the
				// map just handed to the adapter.
				adapter1.removeActionListener(this);
				adapter1 = new MyCustomRowNomiUsciteAdapter(cont, numUscite, NomiUsciteModificati);
				adapter1.addActionListener(this);
				grigliaUscite.setAdapter(adapter1);
				NomiUsciteModificati = new LinkedHashMap<String, String>();
			}else if (e.getActionCommand().equalsIgnoreCase("NascondiAttenzione")){
				// "NascondiAttenzione" hides the output warning.
				attenzione.setVisibility(View.GONE);
			}
		}

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	final View v = inflater.inflate(R.layout.nuova_connessione_dialog_personalizza_nomi1, container, false);	
	    	TextView titoloDialog = (TextView) v.findViewById(R.id.titolo);
	    	TextView titolo1Dialog = (TextView) v.findViewById(R.id.titoloModifica);
			GridView grigliaAree =(GridView)v.findViewById(R.id.grigliaNomiAree);
			 grigliaUscite =(GridView)v.findViewById(R.id.grigliaNomiUscite);
			final LinearLayout layoutAree=(LinearLayout)v.findViewById(R.id.layoutNomiAree);
			final LinearLayout layoutUscite=(LinearLayout)v.findViewById(R.id.layoutNomiUscite);
			layoutUscite.setVisibility(View.GONE);
			
			final Button buttonNomiAree = (Button) v.findViewById(R.id.nomiAreeButton);
			final Button buttonNomiUscite = (Button) v.findViewById(R.id.nomiUsciteButton);
			
			attenzione = (TextView) v.findViewById(R.id.attenzione);
			attenzione.setVisibility(View.GONE);
			
			// The title follows the registered tag.
			if (getFragmentManager().findFragmentByTag("dialog_modifica_temp")!=null){
			    titolo1Dialog.setVisibility(View.VISIBLE);
			    titoloDialog.setVisibility(View.GONE);
			}
			
			if (getFragmentManager().findFragmentByTag("dialog_modifica")!=null){
			    titolo1Dialog.setVisibility(View.VISIBLE);
			    titoloDialog.setVisibility(View.GONE);
			}else{
				titolo1Dialog.setVisibility(View.GONE);
			    titoloDialog.setVisibility(View.VISIBLE);
			}
			// Type and maps come from datiNuovaConnessione, which the data dialog filled before
			// opening this one.
			int tipo = datiNuovaConnessione.getTipoConnessione();
			
			LinkedHashMap<String, String>nomi=datiNuovaConnessione.getNomiAree();
			LinkedHashMap<String, Boolean>areeAbilitate=datiNuovaConnessione.getAreeAbilitate();
			
			// Defaults by type; an index outside 0 to 4 leaves an empty map, so no area rows are
			// read back.
			LinkedHashMap<String, String>nomiDefault=new LinkedHashMap<String,String>();
	    	if (tipo==0){
	    		nomiDefault=nomiDefaultNova;
	    	}else if (tipo ==1){
	    		nomiDefault=nomiDefaultKappa48;
	    	}else if (tipo==2){
	    		nomiDefault=nomiDefaultKappa96;
	    	}else if (tipo==3){
	    		nomiDefault=nomiDefaultKappa240;
	    	}else if (tipo==4){
	    		nomiDefault=nomiDefaultPratika;
	    	}
	    	final MyCustomRowNomiAreeAdapter adapter = new MyCustomRowNomiAreeAdapter(cont, nomi, nomiDefault, areeAbilitate);
	    	grigliaAree.setAdapter(adapter);
	    	// Each scroll state change moves focus from the grid rows to the enclosing pane.
	    	grigliaAree.setOnScrollListener(new AbsListView.OnScrollListener() {
    		    @Override
    		    public void onScroll(AbsListView view, int firstVisibleItem,
    		            int visibleItemCount, int totalItemCount) {
    		    }

    		    @Override
    		    public void onScrollStateChanged(AbsListView view, int scrollState) {
    		        layoutAree.requestFocusFromTouch();
    		    }
    		});
	    	
	    	// Number of area rows read back on every check: the default count of the type, for
	    	// example 4 for Pratika and 16 for Kappa 240.
	    	final int lungh = nomiDefault.size();
	    	NomiModificati = new LinkedHashMap<String,String>();
	    	AbilitazioniModificate = new LinkedHashMap<String, Boolean>();
	    	
	    	LinkedHashMap<String, String>numero_nomi_uscite = datiNuovaConnessione.getNomiUscite();
	    	// Example: Kappa 96 with 10 stored output names gets 10 rows and with 2 gets 8; Nova
	    	// with none gets 3; Pratika falls in the last branch and gets 8.
	    	if (numero_nomi_uscite.size()==0){
		    	if (tipo==0)
		    		numUscite=3;
		    	else if (tipo==1)
		    		numUscite = 4;
		    	else
		    		numUscite=8;
			}else{
				if (tipo==0){
					if (numero_nomi_uscite.size()<3)
						numUscite=3;
					else
						numUscite=numero_nomi_uscite.size();
				}else if(tipo==1){
					if (numero_nomi_uscite.size()<4)
						numUscite=4;
					else
						numUscite=numero_nomi_uscite.size();
				}else{
					if (numero_nomi_uscite.size()<8)
						numUscite=8;
					else
						numUscite = numero_nomi_uscite.size();
				}
			}
	    	
	    	adapter1 = new MyCustomRowNomiUsciteAdapter(cont, numUscite, numero_nomi_uscite);
	    	adapter1.addActionListener(this);
	    	grigliaUscite.setAdapter(adapter1);
	    	grigliaUscite.setOnScrollListener(new AbsListView.OnScrollListener() {
    		    @Override
    		    public void onScroll(AbsListView view, int firstVisibleItem,
    		            int visibleItemCount, int totalItemCount) {
    		    }

    		    @Override
    		    public void onScrollStateChanged(AbsListView view, int scrollState) {
    		        layoutUscite.requestFocusFromTouch();
    		    }
    		});
	    	NomiUsciteModificati = new LinkedHashMap<String,String>();
	    	final TextView buttonDati = (TextView) v.findViewById(R.id.buttonDati);
	    	// Back to the data dialog. On release every area row must have a name, and each output
	    	// row must have both a name and a number or neither; a failure returns false with no
	    	// message. Output names are keyed by number, the first row with a number winning. On
	    	// success the maps go into datiNuovaConnessione and the data dialog reopens under
	    	// "dialog_modifica_temp" with the old key.
	    	buttonDati.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					boolean return_value = true;
					buttonDati.requestFocusFromTouch();
					switch (arg1.getAction()) {     
					case MotionEvent.ACTION_DOWN:
						buttonDati.setTextColor(Color.BLACK);
						return return_value;         
					case MotionEvent.ACTION_UP:
					{
						buttonDati.setTextColor(Color.WHITE);
						boolean continua = true;
						for(int i=0;i<lungh;i++){
							String valore = adapter.getNomi(i);
							String chiave = adapter.getKeyNomi(i);
							Boolean abilitazione = adapter.getAbilitazione(i);
							if (valore.equalsIgnoreCase("")){
								continua = false;
								return false;
							}
							else{
								NomiModificati.put(chiave, valore);
								// Removing before put re-appends each key, so the enables follow
								// the row order of this pass even if earlier passes filled the map
								// in another order.
								if (AbilitazioniModificate.containsKey(chiave))
									AbilitazioniModificate.remove(chiave);
								AbilitazioniModificate.put(chiave, abilitazione);
							}
						}
						// Output names start from an empty map on every pass.
						NomiUsciteModificati.clear();
						for (int i=0; i<numUscite; i++){
							String valore = adapter1.getNomi(i);
							String numero = adapter1.getNumeri(i);
							if (!valore.equalsIgnoreCase("")&numero.equalsIgnoreCase("")){
								continua = false;
								return false;
							}else{
								if (valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
									continua = false;
									return false;
								}else if (!valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
										if (!NomiUsciteModificati.containsKey(numero))
											NomiUsciteModificati.put(numero, valore);
								}
							}
						}
						if (continua==true){
							datiNuovaConnessione.setNomiAree(NomiModificati);
							datiNuovaConnessione.setAreeAbilitate(AbilitazioniModificate);
							datiNuovaConnessione.setNomiUscite(NomiUsciteModificati);
							MyPersonalizzaNomiFragment.this.getDialog().dismiss();
							// The data dialog gets back the old name it was opened with, not the
							// new one, so its checks and its save still find the entry.
							String nomeConnessione = keyVecchiaConnessione;
						    FragmentTransaction ft = getFragmentManager().beginTransaction();
							Fragment prev = getFragmentManager().findFragmentByTag("dialog_modifica_temp");
						    if (prev != null) 
						    	ft.remove(prev);
						    ft.addToBackStack(null);
							DialogFragment DF = new MyDialogNuovaConnessione(nomeConnessione);
							DF.show(ft, "dialog_modifica_temp");
							return return_value;
							}
						}
					default: 
						return return_value;   
					}
				}		
			});
	    	
	    	// For type 4 neither pane button gets a touch handler, so only the zone pane is ever
	    	// shown.
	    	if (tipo==4){
	    		buttonNomiAree.setCompoundDrawables(null, null, null, null);
	    		buttonNomiAree.setText("Nomi Zone");
	    	}else{
	    		buttonNomiAree.setText("Nomi Aree");
	    		// On release, when every area name is filled, records names and enables and
	    		// switches to the output pane; an empty name keeps the area pane. The up case
	    		// falls through to the default return.
	    		buttonNomiAree.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						boolean return_value = true;
						buttonNomiAree.requestFocusFromTouch();
						switch (arg1.getAction()) {     
						case MotionEvent.ACTION_DOWN:
							buttonNomiAree.setTextColor(Color.BLACK);
							return return_value;         
						case MotionEvent.ACTION_UP:
						{
							boolean continua = true;
							buttonNomiAree.setTextColor(Color.WHITE);
							for(int i=0;i<lungh;i++){
								String valore = adapter.getNomi(i);
								String chiave = adapter.getKeyNomi(i);
								Boolean abilitazione = adapter.getAbilitazione(i);
								if (valore.equalsIgnoreCase("")){
									continua = false;
									okButton.clearFocus();
									okButton.clearAnimation();
									break;
								}
								else{
									NomiModificati.put(chiave, valore);
									AbilitazioniModificate.put(chiave, abilitazione);
								}
							}
							if (continua==true){
								layoutAree.setVisibility(View.GONE);
								layoutUscite.setVisibility(View.VISIBLE);
							}
						}
						default: 
							return return_value;   
						}
					}		
				});
	    		
	    		// On release, when every output row is complete or empty, records the complete
	    		// rows and switches back to the area pane; a half-filled row keeps the output
	    		// pane.
	    		buttonNomiUscite.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						boolean return_value = true;
						buttonNomiAree.requestFocusFromTouch();
						switch (arg1.getAction()) {   
						
						case MotionEvent.ACTION_DOWN:
						{
							buttonNomiUscite.setTextColor(Color.BLACK);
							return return_value;
						}
						case MotionEvent.ACTION_UP:
						{
							boolean continua = true;
							buttonNomiUscite.setTextColor(Color.WHITE);
							for (int i=0; i<numUscite; i++){
								String valore = adapter1.getNomi(i);
								String numero = adapter1.getNumeri(i);
								if (!valore.equalsIgnoreCase("")&numero.equalsIgnoreCase("")){
									continua = false;
									okButton.clearFocus();
									okButton.clearAnimation();
									break;
								}else{
									if (valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
										continua = false;
										okButton.clearFocus();
										okButton.clearAnimation();
										break;
									}else if (!valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
											if (!NomiUsciteModificati.containsKey(numero))
												NomiUsciteModificati.put(numero, valore);
									}
								}
							}
							if (continua==true){
								layoutUscite.setVisibility(View.GONE);
								layoutAree.setVisibility(View.VISIBLE);
							}
						}
						default: 
							return return_value;   
						}
					}		
				});
	    	}
	    	okButton = (Button) v.findViewById(R.id.btnSalva);
	        okButton.setText("Salva");
	        Button annullaButton = (Button) v.findViewById(R.id.btnAnnulla);
	        // Cancel stores nothing in listaConnessioni; the refresh redraws the list and brings
	        // tipoCentrale back from the in-use entry.
	        annullaButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	selected = false;
	            	MyPersonalizzaNomiFragment.this.getDialog().dismiss();
					aggiorna_listaConnessioni();
	            }
	        });
	        // Save: all area names must be filled and output rows must be complete or empty; an
	        // incomplete output row shows the warning, an empty area name does not. On success the
	        // maps go into datiNuovaConnessione, the dialog closes and the entry is placed in the
	        // list.
	        okButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	okButton.requestFocusFromTouch();
	            	boolean continua = true;
					for(int i=0;i<lungh;i++){
						String valore = adapter.getNomi(i);
						String chiave = adapter.getKeyNomi(i);
						Boolean abilitazione = adapter.getAbilitazione(i);
						if (valore.equalsIgnoreCase("")){
							continua = false;
							okButton.clearFocus();
							okButton.clearAnimation();
							break;
						}
						else{
							NomiModificati.put(chiave, valore);
							AbilitazioniModificate.put(chiave, abilitazione);
						}
					}
					// The output map is rebuilt from scratch at each save attempt, dropping
					// numbers recorded by earlier pane switches.
					NomiUsciteModificati.clear();
					for (int i=0; i<numUscite; i++){
						String valore = adapter1.getNomi(i);
						String numero = adapter1.getNumeri(i);
						if (!valore.equalsIgnoreCase("")&numero.equalsIgnoreCase("")){
							attenzione.setVisibility(View.VISIBLE);
							continua = false;
							okButton.clearFocus();
							okButton.clearAnimation();
							break;
						}else{
							if (valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
								continua = false;
								attenzione.setVisibility(View.VISIBLE);
								okButton.clearFocus();
								okButton.clearAnimation();
								break;
							}else if (!valore.equalsIgnoreCase("")&!numero.equalsIgnoreCase("")){
									if (!NomiUsciteModificati.containsKey(numero))
										NomiUsciteModificati.put(numero, valore);
							}
						}
					}
					
					if (continua==true){
						attenzione.setVisibility(View.GONE);
						datiNuovaConnessione.setNomiAree(NomiModificati);
						datiNuovaConnessione.setAreeAbilitate(AbilitazioniModificate);
						datiNuovaConnessione.setNomiUscite(NomiUsciteModificati);
						MyPersonalizzaNomiFragment.this.getDialog().dismiss();
						selected = false;

						String key = datiNuovaConnessione.getNomeConnessione();
						Object[] keys = listaConnessioni.keySet().toArray();
						// As in the data dialog, the first connection ever saved becomes preferred
						// and in use, and a preferred one clears the flag on every other entry.
						if (listaConnessioni.size()==0){
							datiNuovaConnessione.setConnessionePreferita(true);
							datiNuovaConnessione.setConnessioneInUso(true);
						}else if (datiNuovaConnessione.getConnessionePreferita()){
							for(int i = 0; i<keys.length; i++)
								listaConnessioni.get(keys[i]).setConnessionePreferita(false);
						}
						// A new, unused name is appended; otherwise the map is rebuilt in order
						// and the entry matching the new or the old name is replaced in place.
						// Example: keys A, B, C with B renamed D give A, D, C.
						if (!listaConnessioni.containsKey(key)&keyVecchiaConnessione.equalsIgnoreCase(""))
							listaConnessioni.put(key, datiNuovaConnessione);
						else{
							LinkedHashMap<String, DatiConnessione> lista_temp = new LinkedHashMap<String, DatiConnessione>();
			    			for(int i = 0; i<keys.length; i++){
			    		        lista_temp.put(keys[i].toString(),listaConnessioni.get(keys[i]));
			    			}
			    			listaConnessioni.clear();
			    			for(int i = 0; i<keys.length; i++){
			    				String nn= keys[i].toString();
			    				DatiConnessione temp1 = lista_temp.get(nn);
			    				if (!nn.equalsIgnoreCase(key)&!nn.equalsIgnoreCase(keyVecchiaConnessione)){
				    				listaConnessioni.put(nn, temp1);	
				    			}else{
				    				if (!keyVecchiaConnessione.equalsIgnoreCase("")){
				    					listaConnessioni.remove(keyVecchiaConnessione);
				    				}
				    				listaConnessioni.put(key, datiNuovaConnessione);
				    			}
			    			}
						}
						// Clearing letturaErrata lets the rewrite replace the file even after a
						// failed read.
						letturaErrata = false;
						aggiorna_listaConnessioni();
					}
	            }
	        });
			vv=v;
			return v;
		
		}
	}
}
