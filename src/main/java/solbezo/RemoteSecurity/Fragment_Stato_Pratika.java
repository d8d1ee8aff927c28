/*
 * Shows the control panel for one alarm panel, identified by the type, name, user code and phone
 * number in the fragment arguments. Each button opens a confirmation dialog or a zone-picker
 * dialog, and those dialogs end by handing a command string, the phone number and the user code to
 * the host activity through OnButtonSelectedListener.sendSMS. The dialogs are inner classes, so
 * they read the outer fragment's listener, the waiting flag and the connection map that
 * setListaConnessioni stores. onCreateView must run before onActivityCreated, because the latter
 * works on the view stored in vv.
 */
package solbezo.RemoteSecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Fragment_Stato_Pratika extends Fragment{
	
	// Fragments
	public MyDialogFragmentParziale newFragmentParziale;
	/**
	 * Latest confirmation dialog created by any button or by the zone picker; each new one
	 * replaces the reference.
	 */
	public MyConfermaFragment FragmentConferma;
	public EsitoSMSDialogFragment esitoFragment;

	public View vv;
	OnButtonSelectedListener mCallback;
	/**
	 * Panel type from the "tipo" argument, passed on to the zone picker.
	 */
	int tipoCentrale = 0;
	String nomeCentrale = "";
	private Context contesto;
	/**
	 * Colour resource read in onCreate and used by the zone picker as its text shadow when
	 * inserting.
	 */
	int rosso = 0;
	String codiceUtente = "";
	String numeroTel = "";
	/**
	 * True when the "mostraAttesa" argument asked for the waiting banner; it also routes every
	 * arming button to the type 8 warning dialog instead of the normal one.
	 */
	boolean Mostra = false;
	
	/**
	 * Connection data keyed by panel name; the zone picker looks up nomeCentrale here, so the map
	 * must hold that key before the picker's view is built.
	 */
	private LinkedHashMap<String,DatiConnessione> listaConnessioni = new LinkedHashMap<String,DatiConnessione>();
	private int altezza = 0;
    private int larghezza = 0;
    /**
     * Reference height in pixels chosen from the screen density in onCreateView; it stays 0 for
     * densities the switch does not list, which turns off the height check in onActivityCreated.
     */
    private int altezza_interrogativo = 0;

	/**
	 * Reads the arguments, so the fragment must be created with a Bundle holding "tipo", "nome",
	 * "codice", "numero" and "mostraAttesa"; it also stores the screen size in pixels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		tipoCentrale = b.getInt("tipo");
		nomeCentrale = b.getString("nome");
		codiceUtente = b.getString("codice");
		numeroTel = b.getString("numero");
		Mostra = b.getBoolean("mostraAttesa");
		rosso = this.getResources().getColor(R.color.rossoMemGuastiHW);
		contesto = super.getActivity().getApplicationContext();

		DisplayMetrics metrics = new DisplayMetrics();
		super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		altezza = metrics.heightPixels;
		larghezza = metrics.widthPixels; 
	}

	/**
	 * Stores the caller's map itself rather than a copy, so later changes to that map are seen by
	 * the zone picker.
	 */
	public void setListaConnessioni(LinkedHashMap<String,DatiConnessione> listaconnessioni) {
		listaConnessioni = listaconnessioni;
	}
	
	  /**
	   * Registers a one-shot layout listener that, once the views have real sizes, rewrites the
	   * row weights so the status rows and the arm/disarm image rows keep their proportions; it
	   * reads vv, which onCreateView fills.
	   */
	  @Override
      public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LinearLayout riga = (LinearLayout) vv.findViewById(R.id.rigaButtonGestioneConnessioni);
        final LinearLayout layout1 = (LinearLayout) vv.findViewById(R.id.ly_principale);
        final LinearLayout top = (LinearLayout) vv.findViewById(R.id.top);
        final LinearLayout top_image = (LinearLayout) vv.findViewById(R.id.top_image);
        final LinearLayout center = (LinearLayout) vv.findViewById(R.id.center);
        final LinearLayout bottom_image = (LinearLayout) vv.findViewById(R.id.bottom_image);
        final LinearLayout bottom = (LinearLayout) vv.findViewById(R.id.bottom);
        final ImageButton image = (ImageButton) vv.findViewById(R.id.imageIns);
    	final LinearLayout ly_stato = (LinearLayout) vv.findViewById(R.id.ly_stato);
        final LinearLayout ly_comunicatore = (LinearLayout) vv.findViewById(R.id.ly_comunicatore);
        final LinearLayout ly_comunicatore_bottom = (LinearLayout) vv.findViewById(R.id.ly_comunicatore_bottom);
        final LinearLayout ly_comunicatore_bottom1 = (LinearLayout) vv.findViewById(R.id.ly_comunicatore_bottom1);

	
    	// Once measured, rebalance the row weights so the buttons keep their proportions
    	ViewTreeObserver vto = riga.getViewTreeObserver();
    	// The listener removes itself at its end, so the weights are adjusted once per
    	// onActivityCreated call.
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	    @Override
    	    public void onGlobalLayout() {
    	    	
    	    	// Height of the communicator row in pixels; if it is shorter than the density's
    	    	// reference height, that row and the status row are given more weight.
    	    	int a = ly_comunicatore.getHeight();
    	    	if(a<altezza_interrogativo){
    	    		
    	    		// Adds a 4 pixel margin to the reference height; the field itself changes, so
    	    		// the margin is counted again if the method runs again.
    	    		altezza_interrogativo+=4;
	    			// Example: reference 48 becomes 52 and the row is 40 pixels high, so ww = 0.3
	    			// * 52 / 40 = 0.39.
	    			float ww = 0.3f*((float) altezza_interrogativo)/((float) a);
	    			
	    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    			        LinearLayout.LayoutParams.MATCH_PARENT, 0);
	    			
	    			params.weight = ww;
	    			ly_comunicatore.setLayoutParams(params);
	    			ly_stato.setLayoutParams(params);
	    			
	    	    	LinearLayout.LayoutParams params_a = new LinearLayout.LayoutParams(
	    			        LinearLayout.LayoutParams.MATCH_PARENT, 0);
	    			
	    			// The two filler rows share what is left, (1 - 2 * 0.39) / 2 = 0.11 each in
	    			// the example, so the four weights add up to 1.
	    			params_a.weight = (1f-2*ww)/2;
	    			ly_comunicatore_bottom.setLayoutParams(params_a);
	    			ly_comunicatore_bottom1.setLayoutParams(params_a);
    		
    	    	}
    	    	
    			// The arm button should be square; a and b now hold its width and height.
    			a = image.getWidth();
    			int b = image.getHeight(); 
    			
    			if(b!=a){
        			// Example: width 100 and height 125 give ww = 0.4 * 100 / 125 = 0.32 for each
        			// image row.
        			float ww = 0.4f*((float) a)/((float) b);
        			
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        			        LinearLayout.LayoutParams.MATCH_PARENT, 0);
        			
        			params.weight = ww;
        			top_image.setLayoutParams(params);
        			bottom_image.setLayoutParams(params);
        			
        			
        			// The three spacer rows split the rest: (1 - 0.64) / 3 = 0.12 each in the
        			// example, so the five weights add up to 1.
        			ww = (1f-2*ww)/3;
        			
        			params = new LinearLayout.LayoutParams(
        			        LinearLayout.LayoutParams.MATCH_PARENT, 0);
        			
        			params.weight = ww;
        			top.setLayoutParams(params);
        			center.setLayoutParams(params);
        			bottom.setLayoutParams(params);
    			}
    	    	
    	    	ViewTreeObserver obs = riga.getViewTreeObserver();

    	    	// removeOnGlobalLayoutListener exists from API 16; older releases only have the
    	    	// deprecated removeGlobalOnLayoutListener.
    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	    	    obs.removeOnGlobalLayoutListener(this);
    	    	} else {
    	    	    obs.removeGlobalOnLayoutListener(this);
    	    	}
    	    }
    	});
		
	}
	
	/**
	 * Builds the panel view, sets the waiting banner and the title, and wires each button to its
	 * dialog; the view is kept in vv for onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.stato_pratika, container, false);

		Button buttonSMS = (Button) v.findViewById(R.id.button_sms);
		final Button buttonSettings = (Button) v.findViewById(R.id.button_setting);
		
		ImageButton buttonIns = (ImageButton) v.findViewById(R.id.imageIns);
		ImageButton buttonDis = (ImageButton) v.findViewById(R.id.imageDis);
		ImageButton buttonIns_Aree = (ImageButton) v.findViewById(R.id.imageIns_Aree);
		ImageButton buttonDis_Aree = (ImageButton) v.findViewById(R.id.imageDis_Aree);
		
		Button buttonStatoComunicatore = (Button) v.findViewById(R.id.comunicatore);
		Button buttonStato = (Button) v.findViewById(R.id.stato);
		
		Drawable ly_blu= inflater.getContext().getResources().getDrawable(R.drawable.list_divider_bl);
		
		// The banner starts hidden and is then shown or hidden again according to Mostra.
		final LinearLayout ly_attesa = (LinearLayout) v.findViewById(R.id.ly_attesa);
		final TextView attesa = (TextView) v.findViewById(R.id.attesa);
		// A TextView must be selected for a marquee ellipsize to scroll, which the layout may set
		// for this text.
		attesa.setSelected(true);
		ly_attesa.setVisibility(LinearLayout.GONE);
		
		if(Mostra){
			ly_attesa.setVisibility(LinearLayout.VISIBLE);
			attesa.setText("           Attesa risposta in corso                   Attesa risposta in corso   ");
			
			// setBackground needs API 16; on older releases the banner keeps its layout
			// background.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				attesa.setBackground(ly_blu);
			}

		}
		else{
			ly_attesa.setVisibility(LinearLayout.GONE);
			attesa.setText("");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				attesa.setBackground(null);
			}

		}
		
		final TextView titolo = (TextView) v.findViewById(R.id.titolo);
		titolo.setText("Impianto " + nomeCentrale);
		
		// Removes the label and icons from the SMS button.
		buttonSMS.setText("");
		buttonSMS.setCompoundDrawables(null, null, null, null);

		// On touch down the label turns black; on touch up it turns white and asks the host to
		// open the settings for this panel. Other actions return false, so the event is not
		// consumed.
		buttonSettings.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int action = arg1.getAction();
				if(action == MotionEvent.ACTION_DOWN)
					buttonSettings.setTextColor(Color.BLACK);
				else if(action == MotionEvent.ACTION_UP){
					buttonSettings.setTextColor(Color.WHITE);
					mCallback.onSettingsSelected(tipoCentrale, nomeCentrale, codiceUtente,numeroTel);
				}
				else
					return false;
				return true;

			}
		});
							
    	
		// Picks the reference height for the layout check in onActivityCreated; XXHIGH falls into
		// the empty default, and densities without a case leave the field as it was.
		switch(getResources().getDisplayMetrics().densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	    	altezza_interrogativo = 24;
			break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	        altezza_interrogativo = 32;
	        break;
	    case DisplayMetrics.DENSITY_HIGH:
        	altezza_interrogativo = 32;
			break;
	    case DisplayMetrics.DENSITY_XHIGH:
        	altezza_interrogativo = 48;
        	break;
	    case DisplayMetrics.DENSITY_XXHIGH:
        	altezza_interrogativo = 64;
	    default:
	    	break;
    	}
		
		// Whole-system arm: type 0 confirmation with "impianto" and command "ins", or the type 8
		// warning while a reply is awaited. Each branch removes any dialog tagged "conferma" in
		// the same transaction that shows the new one.
		buttonIns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Mostra){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "ins";
					FragmentConferma = new MyConfermaFragment(0,"impianto",nomeCentrale,codiceUtente, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
				else{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "ins";
					// Type 8 keeps the command "ins", so its OK can reopen the normal type 0
					// dialog.
					FragmentConferma = new MyConfermaFragment(8,"impianto",nomeCentrale,codiceUtente, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
			}
		});

		buttonDis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Mostra){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "dis";
					FragmentConferma = new MyConfermaFragment(1,"impianto",nomeCentrale,codiceUtente,comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
				else{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "dis";
					FragmentConferma = new MyConfermaFragment(8,"impianto",nomeCentrale,codiceUtente, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
			}
		});
		
		// Zone arm: when no reply is awaited it opens the zone picker with the command prefix
		// "ins.", to which the picker appends the chosen zone keys.
		buttonIns_Aree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Mostra){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("inserimento_parziale");
					if (prev != null) {
						ft.remove(prev);
					}
					// Unlike the confirmation dialogs, the picker goes on the back stack.
					ft.addToBackStack(null);
					String comando = "ins.";
					newFragmentParziale = new MyDialogFragmentParziale(tipoCentrale, 0,nomeCentrale,codiceUtente, comando, numeroTel);
					newFragmentParziale.show(ft, "inserimento_parziale");
				}
				else{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "ins.";
					FragmentConferma = new MyConfermaFragment(8,"impianto",nomeCentrale,codiceUtente, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
			}
		});

		buttonDis_Aree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Mostra){
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("inserimento_parziale");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					String comando = "dis.";
					newFragmentParziale = new MyDialogFragmentParziale(tipoCentrale,1,nomeCentrale,codiceUtente, comando, numeroTel);
					newFragmentParziale.show(ft, "disnserimento_parziale");
				}
				else{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "dis.";
					FragmentConferma = new MyConfermaFragment(8,"impianto",nomeCentrale,codiceUtente, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}
			}
		});
		
		// Credit request (type 7, command "credito"); unlike the arming buttons it does not look
		// at Mostra.
		buttonStatoComunicatore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("conferma");
				if (prev != null) {
					ft.remove(prev);
				}
				String comando = "credito";
				FragmentConferma = new MyConfermaFragment(7,"impianto",nomeCentrale, codiceUtente,comando, numeroTel);
				FragmentConferma.show(ft, "conferma");
			}
		});
		
		// Status request (type 6, command "stato"), also shown whatever Mostra holds.
		buttonStato.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("conferma");
				if (prev != null) {
					ft.remove(prev);
				}
				String comando = "stato";
				FragmentConferma = new MyConfermaFragment(6,"impianto",nomeCentrale, codiceUtente,comando, numeroTel);
				FragmentConferma.show(ft, "conferma");
			}
		});

		
		// onActivityCreated reads this view.
		vv = v;
		return v;
	}

	/**
	 * The host activity must implement OnButtonSelectedListener; otherwise the cast fails and a
	 * ClassCastException with a clearer message is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnButtonSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnButtonSelectedListener");
		}
	}

	/**
	 * Callbacks the host activity gives to this fragment and its dialogs.
	 */
	public interface OnButtonSelectedListener {
		public void onSettingsSelected(int tipo, String nome,String codice, String numero);

		public void sendSMS(String numero, String comando, String codice);

		public void onSMSSelected(int tipo, String nome,String codice, String numero);
	}

	/**
	 * This is a non-static inner class with a custom constructor, hence the lint suppression. Its
	 * state lives in fields rather than in the empty arguments Bundle, so MainActivity does not let
	 * the system re-create it after a recreation.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogFragmentParziale extends DialogFragment {

		public Button okButton;
		public View vv;
		private String nomeCentrale = "";
		private String codiceUt = "";
		private String numerotelefono = "";
		private String Comando = "";
		/**
		 * Replaced in onCreateView by the keys of the enabled zones, in the map's order.
		 */
		private String[] nomi = {"1","2","3","4"};
		/**
		 * Display names of the enabled zones, at the same indexes as nomi.
		 */
		private Object[] dati;
		/**
		 * Names of the chosen zones joined by "!&!", the separator MyConfermaFragment splits on.
		 */
		private String sel = "";
		private boolean[] selected;
		/**
		 * 0 picks zones to arm, any other value zones to disarm; it is also passed as the
		 * confirmation type.
		 */
		private int TipoFragment = 0;
		private int Tipo = 0;

		/**
		 * The state travels in fields and the Bundle stays empty, so nothing of it is in the
		 * arguments if the system rebuilds the fragment.
		 */
		public MyDialogFragmentParziale(int tipoCentrale, int tipo, String nome, String codice, String comando, String Numer_tel) {

			Bundle args = new Bundle();
			TipoFragment = tipo;
			Tipo = tipoCentrale;
			nomeCentrale = nome;
			codiceUt = codice;
			numerotelefono = Numer_tel;
			Comando = comando;
			setArguments(args);
		}

		/**
		 * Widens the dialog window to the full screen width; onResume does it again.
		 */
		@Override
		public void onStart() {
			super.onStart();
			if (getDialog() != null) {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}

		}
		
		@Override
		public void onResume(){
			super.onResume();
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * With cancelable and cancel-on-outside-touch both false, back presses and outside touches
		 * do not close the dialog.
		 */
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
			// The instance is retained across configuration changes, which keeps the field values.
			setRetainInstance(true);
			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
		}

		@Override
		public void onDestroyView() {

			// Clearing the dismiss message of a retained dialog keeps the teardown of its view
			// from being reported as a dismissal of the fragment.
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
							
			
			super.onDestroyView();

			

		}

		/**
		 * Builds the zone grid from the enabled zones of this panel and, on OK, turns the ticked
		 * zones into a command and a list of names for the confirmation dialog.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.conferma_inserimento_parziale, container, false);
			
			Drawable ly_rosso= inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_rosso);
			Drawable ly_verde = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_verde);
			Drawable ins = inflater.getContext().getResources().getDrawable(R.drawable.ins);
			Drawable dis = inflater.getContext().getResources().getDrawable(R.drawable.dis);

			int verde = inflater.getContext().getResources().getColor(R.color.green);
			int nero = inflater.getContext().getResources().getColor(R.color.black);

			final Button button_totale = (Button) v.findViewById(R.id.button_totale);
			final Button button_parziale = (Button) v.findViewById(R.id.button_parziale);
			
			final GridView griglia = (GridView) v.findViewById(R.id.grigliaAree);
			final TextView titolo = (TextView) v.findViewById(R.id.titolo);
			final LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);

			// The two mode buttons get texts and shadows below but stay hidden.
			button_totale.setVisibility(View.GONE);
			button_parziale.setVisibility(View.GONE);

			// Type 0 gets the red background and the arm icon, any other type the green background
			// and the disarm icon.
			if(TipoFragment == 0){
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

					layout.setBackground(ly_rosso);
				}
				
				
				button_parziale.setText("Seleziona le zone da inserire");
				button_parziale.setTextColor(Color.WHITE);
				button_totale.setText("Inserisci Impianto");
				

				titolo.setText("   Seleziona le aree da inserire      ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(ins, null, null, null); 
				titolo.setCompoundDrawables(ins, null, null, null);
				titolo.setShadowLayer(1, 1, 0.9f, rosso);
				button_totale.setShadowLayer(1, 1, 0.9f, rosso);
				button_parziale.setShadowLayer(1, 1, 0.9f, rosso);

			}
			else{
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_verde);
				}
				
				button_parziale.setText("Seleziona le zone da disinserire");
				button_parziale.setTextColor(Color.WHITE);
				button_totale.setText("Disinserisci Impianto");

				titolo.setText("   Seleziona le zone da disinserire       ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(dis, null, null, null);
				titolo.setCompoundDrawables(dis, null, null, null);
				titolo.setShadowLayer(1, 1, 0.9f, verde);
				button_totale.setShadowLayer(1, 1, 0.9f, verde);
				button_parziale.setShadowLayer(1, 1, 0.9f, verde);

			}
			
			// First pass counts the enabled zones to size the arrays. Every zone key must have an
			// entry in the enabled map, or unboxing the missing value throws.
			int lung = 0;
			// The panel name must be a key of listaConnessioni, or the lookup returns null and the
			// next line fails.
			DatiConnessione dconn = listaConnessioni.get(nomeCentrale);
			LinkedHashMap<String,String> aree = dconn.getNomiAree();
			Object[] chiavi = aree.keySet().toArray();

			for(int i=0;i<chiavi.length;i++){
				boolean ab = listaConnessioni.get(nomeCentrale).getAreeAbilitate().get(chiavi[i]);
				if(ab)
					lung++;
			}

			// Second pass fills nomi, dati, results and nomiAree with the enabled zones only, in
			// order, and marks each one as not ticked in sele.
			final ArrayList<String> results = new ArrayList<String>();
			int j=0;
			LinkedHashMap<String,Boolean> abilitazioni = listaConnessioni.get(nomeCentrale).getAreeAbilitate();
			final LinkedHashMap<String,Boolean> sele = new LinkedHashMap<String,Boolean>();
			final LinkedHashMap<String,String> nomiAree = new LinkedHashMap<String,String>();
			nomi = new String[lung];
			dati = new Object[lung];
			
			for(int i=0;i<chiavi.length;i++){
				boolean ab = listaConnessioni.get(nomeCentrale).getAreeAbilitate().get(chiavi[i]);
				if(ab){

					String temp =  listaConnessioni.get(nomeCentrale).getNomiAree().get(chiavi[i].toString());
					dati[j] = temp;
					results.add(temp);
					nomi[j] = chiavi[i].toString();
					sele.put(chiavi[i].toString(), false);
					j++;
					nomiAree.put(chiavi[i].toString(), listaConnessioni.get(nomeCentrale).getNomiAree().get(chiavi[i]));
				}
			}
			
			// Counts enabled entries again over the whole enabled map, to choose the grid width.
			Object[] ch = abilitazioni.keySet().toArray();
			
			int contAbi = 0;

			for(int i=0;i<abilitazioni.size();i++){
				
				boolean ab = abilitazioni.get(ch[i]);
				if(ab)
					contAbi++;
				
			}
			
			// Example: 3 enabled zones give one column, 4 or more give two.
			if(contAbi<4)
				griglia.setNumColumns(1);
			else
				griglia.setNumColumns(2);			

				final Context cont = super.getActivity().getApplicationContext();
				// The OK handler reads adapter position i against nomi[i] and dati[i], so the
				// adapter must list zones in the order of nomiAree.
				final MyCustomRowAreeAdapter adapter = new MyCustomRowAreeAdapter(cont, nomiAree,abilitazioni, TipoFragment,sele);
				griglia.setAdapter(adapter);
				selected = new boolean[results.size()];    	        
			
			
			Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
			annulla.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
			
            // The "nothing chosen" toast view is built once here and shown by the OK handler
            // whenever no zone is ticked.
            LayoutInflater mInflater = LayoutInflater.from(cont);
            final View layoutToast = mInflater.inflate(R.layout.custom_toast, null);
            TextView msgToast = (TextView) layoutToast.findViewById(R.id.msgToast);
            msgToast.setText("Nessuna zona selezionata");
			
			final int l = results.size();
			
            
			final Button Ok = (Button) v.findViewById(R.id.btnOk);
			Ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

                    boolean NessunaSelezione = true;
                    boolean primo = true;
                    
					// Example: prefix "ins.", zones "1" and "3" ticked with names Ingresso and
					// Garage, gives Comando "ins.13" and sel "Ingresso!&!Garage".
					for(int i=0;i<l;i++){
						
	                    boolean bx = adapter.getSelezioni(i);
    					if(bx){
    						NessunaSelezione = false;
    						selected[i] = true;
    						Comando = Comando+nomi[i];
                         if(primo){
                            sel = sel +dati[i].toString();
                         }
                         else{
    						sel = sel +"!&!"+dati[i].toString();
                         }
                	       
                         primo = false;
    					}
    					else{
    						selected[i] = false;
    					}
						
					}
					
					// With no zone ticked the dialog stays open and only the toast is shown.
					if(NessunaSelezione){
                        Toast toast = new Toast(cont);
                        toast.setView(layoutToast);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();					}
					else{
						getDialog().dismiss();

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("conferma");
						if (prev != null) {
							ft.remove(prev);
						}
						// The picker's type 0 or 1 becomes the confirmation type, and sel is
						// passed as the name text.
						FragmentConferma = new MyConfermaFragment(TipoFragment,sel,nomeCentrale, codiceUt, Comando, numerotelefono);
						FragmentConferma.show(ft, "conferma");
					}
				}
			});
			
			

			vv = v;
			return v;

		}

	}
	
	/**
	 * Dialog that shows the result text given to its constructor, with one OK button that closes
	 * it.
	 */
	@SuppressLint("ValidFragment")
	public class EsitoSMSDialogFragment extends DialogFragment {

		public Button okButton;
		public View vv;
		private String Esito = "";

		/**
		 * The text is kept in a field and the Bundle stays empty.
		 */
		public EsitoSMSDialogFragment(String esito) {

			Bundle args = new Bundle();
			Esito = esito;
			setArguments(args);
		}

		@Override
		public void onStart() {
			super.onStart();
			if (getDialog() != null) {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}

		}
		
		@Override
		public void onResume(){
			super.onResume();
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
		}

		@Override
		public void onDestroyView() {

			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);

			super.onDestroyView();

		}

		/**
		 * Puts the result text in the layout; OK closes the dialog.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.esito_sms, container, false);
			
			Button OK = (Button) v.findViewById(R.id.btnOk);
			TextView Testo = (TextView) v.findViewById(R.id.testoSMS);
			
			Testo.setText(Esito);

			
			OK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
			
					
			vv = v;
			return v;

		}
	}
	
	/**
	 * Confirmation dialog whose type chooses the question: 0 arm, 1 disarm, 6 status, 7 credit, 8
	 * warning that a reply is still awaited. OK either reopens the real dialog for type 8 or
	 * passes the command to the host.
	 */
	@SuppressLint("ValidFragment")
	public class MyConfermaFragment extends DialogFragment {
		
		public Button okButton;
		public View vv;
		private Context cont; 
		/**
		 * Either "impianto" for the whole system or zone names joined by "!&!".
		 */
		private String Numero = "";
		private int TipoFragment = 0;
		private String nomeCentrale = "";
		private String codiceUt = "";
		/**
		 * Set nowhere in this class.
		 */
		private boolean ricorda = false;
		private String numerotelefono = "";
		private String Comando = "";

		public MyConfermaFragment(int tipo, String numero, String nome, String codice, String comando, String Numer_tel) {

			Bundle args = new Bundle();
			TipoFragment = tipo;
			Numero = numero;
			nomeCentrale = nome;
			codiceUt = codice;
			numerotelefono = Numer_tel;
			Comando = comando;
			setArguments(args);
		}

		@Override
		public void onStart() {
			super.onStart();
			if (getDialog() != null) {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}

		}
		
		@Override
		public void onResume(){
			super.onResume();
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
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
			
			
			// Application context kept in the field cont.
			cont = super.getActivity().getApplicationContext();

			View v = inflater.inflate(R.layout.conferma_esclusione, container, false);

			Drawable ly_rosso= inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_rosso);
			Drawable ly_verde = inflater.getContext().getResources().getDrawable(R.drawable.blu_gradient_text_verde);

			int rosso = inflater.getContext().getResources().getColor(R.color.red);
			int verde = inflater.getContext().getResources().getColor(R.color.green);
			int blu = inflater.getContext().getResources().getColor(R.color.blu);

			final TextView titolo = (TextView) v.findViewById(R.id.titolo);
			TableRow tb1 = (TableRow) v.findViewById(R.id.table1); 
			TableRow tb2 = (TableRow) v.findViewById(R.id.table2);
			tb1.setPadding(5, 5, 5, 5);
			tb2.setPadding(5, 5, 5, 5);
			
			final LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
			
			TextView testo = (TextView) v.findViewById(R.id.textView1);
			TextView testo01 = (TextView) v.findViewById(R.id.textView01);
			TextView testo10 = (TextView) v.findViewById(R.id.textView10);
			TextView attenzione = (TextView) v.findViewById(R.id.attenzione);
			EditText numeroZona = (EditText) v.findViewById(R.id.numeroZona);
			
			// The warning line and the zone number field are hidden for every type.
			attenzione.setVisibility(View.GONE);
			numeroZona.setVisibility(View.GONE);

			Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
			Button OK = (Button) v.findViewById(R.id.btnOk);
			
			titolo.setText("Impianto " + nomeCentrale);
			titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
			
			// Types 0 and 1 build the question from Numero; the other types use fixed texts.
			if(TipoFragment == 0){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_rosso);
				}
				
				titolo.setShadowLayer(1, 1, 0.8f, rosso);
				
				if(!Numero.equalsIgnoreCase("impianto")){
					// Example: "Ingresso!&!Garage" becomes "Ingresso, Garage" and the question
					// "Inserire le zone Ingresso, Garage?"; a single name gives "la zona" instead.
					String[] splitted = Numero.split("!&!");
					Numero="";
					for(int j=0;j<splitted.length;j++){
						Numero = Numero + splitted[j];
						if(j<splitted.length-1)
							Numero = Numero + ", ";
					}
					if(splitted.length==1)testo.setText("Inserire la zona "+Numero + "?");
					else testo.setText("Inserire le zone "+Numero + "?");
				}
				else
					testo.setText("Inserire l'"+Numero+"?");
				
			}
			else if(TipoFragment==1){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_verde);
				}
				
				titolo.setShadowLayer(1, 1, 0.8f, verde);
				
				if(!Numero.equalsIgnoreCase("impianto")){
					String[] splitted = Numero.split("!&!");
					Numero="";
					for(int j=0;j<splitted.length;j++){
						Numero = Numero + splitted[j];
						if(j<splitted.length-1)
							Numero = Numero + ", ";
					}
					if(splitted.length==1)testo.setText("Disinserire la zona "+Numero + "?");
					else testo.setText("Disinserire le zone "+Numero + "?");
				}
				else
					testo.setText("Disinserire l'"+Numero+"?");
				
			}
			else if(TipoFragment==6){
				// Types 6 and 7 keep the layout background and use a blue title shadow.
				titolo.setShadowLayer(1, 1, 0.8f, blu);
				testo.setText("Richiedere lo stato dell'impianto?");
			}
			else if(TipoFragment==7){
				titolo.setShadowLayer(1, 1, 0.8f, blu);
				testo.setText("Richiedere il credito residuo del comunicatore?");
			}
			else if(TipoFragment==8){
				// Type 8 hides two text rows and labels the buttons No and Si.
				testo01.setVisibility(View.GONE);
				testo10.setVisibility(View.GONE);
				titolo.setShadowLayer(1, 1, 0.8f, blu);
				testo.setText("E' consigliabile attendere la risposta al comando precedente!\nProcedere comunque?");
				annulla.setText("No");
				OK.setText("Si");
			}

			annulla.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					getDialog().dismiss();
				}
			});

			
			OK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is closed before any follow-up dialog is shown.
					getDialog().dismiss();

					// After the warning, the kept command chooses the next dialog: "ins" and "dis"
					// open type 0 or 1 confirmations, while "ins." and "dis." open the zone
					// picker. Code and number come from the outer fragment's fields.
					if(TipoFragment==8){
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("conferma");
						if (prev != null) {
							ft.remove(prev);
						}
						
						if(Comando.equalsIgnoreCase("ins")){
							FragmentConferma = new MyConfermaFragment(0,"impianto",nomeCentrale,codiceUtente, Comando, numeroTel);
							FragmentConferma.show(ft, "conferma");
						}
						else if(Comando.equalsIgnoreCase("dis")){
							FragmentConferma = new MyConfermaFragment(1,"impianto",nomeCentrale,codiceUtente, Comando, numeroTel);
							FragmentConferma.show(ft, "conferma");
						}
						else if(Comando.equalsIgnoreCase("ins.")){
							// "ins." makes the picker open in arm mode with the same prefix.
							newFragmentParziale = new MyDialogFragmentParziale(tipoCentrale, 0,nomeCentrale,codiceUtente, Comando, numeroTel);
							newFragmentParziale.show(ft, "inserimento_parziale");
						}
						else if(Comando.equalsIgnoreCase("dis.")){
							newFragmentParziale = new MyDialogFragmentParziale(tipoCentrale, 1,nomeCentrale,codiceUtente, Comando, numeroTel);
							newFragmentParziale.show(ft, "disnserimento_parziale");
						}
							
					}
					else{
						// Logs the command and the number to standard output before sending.
						System.out.println("Comando SMS: " + Comando);
						System.out.println("Numero telefono: " + numerotelefono);
						// The host activity receives the number, the command and the user code.
						mCallback.sendSMS(numerotelefono, Comando,codiceUt);
					}
				}
			});

			vv = v;
			return v;

		}
	}

}
