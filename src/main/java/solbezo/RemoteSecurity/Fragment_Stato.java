/*
 * Shows the status screen for one alarm panel, whose type, name, user code, phone number and
 * "waiting for reply" flag arrive in the fragment arguments, and turns button presses into SMS
 * commands. The navigation buttons report to the host activity through OnButtonSelectedListener.
 * The arm, disarm and status buttons open a chain of retained dialogs: MyDialogFragment picks
 * total or partial, MyDialogFragmentParziale picks areas, and MyConfermaFragment asks for or
 * reuses the user code before calling the host's sendSMS. The inner dialogs read and overwrite the
 * outer fields (codiceUtente, ricordaPassword, newFragment, FragmentConferma), so onAttach must
 * have set mCallback first. The area dialog looks the panel up in listaConnessioni, so that map
 * needs an entry for nomeCentrale.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Fragment_Stato extends Fragment {
	/**
	 * Host activity cast in onAttach; every navigation touch and every outgoing command goes
	 * through it.
	 */
	OnButtonSelectedListener mCallback;
	/**
	 * Root view saved at the end of onCreateView; onActivityCreated looks up its layouts here, so
	 * it relies on onCreateView having returned a view.
	 */
	public View vv = null;
	/**
	 * Last dialogs shown; each handler replaces them with a new instance instead of reusing the
	 * old one.
	 */
	public MyDialogFragment newFragment;
	public MyDialogFragmentParziale newFragmentParziale;
	public MyConfermaFragment FragmentConferma;
	Context contesto;
	int tipoCentrale = 0;
	String nomeCentrale = "";
	/**
	 * Colour read in onCreate and used for the red shadows of the arm dialogs; MyConfermaFragment
	 * declares its own local rosso that hides this one.
	 */
	int rosso = 0;
	String codiceUtente = "";
	String numeroTel = "";
	/**
	 * When true, every action first opens a type-8 MyConfermaFragment warning that the previous
	 * command has not been answered yet.
	 */
	boolean Mostra = false;
	/**
	 * Decides whether codiceUtente is kept after a command is sent; set in onCreate and toggled by
	 * the checkbox in the password dialog.
	 */
	boolean ricordaPassword = false;

	/**
	 * Screen size in pixels from onCreate.
	 */
	private int altezza = 0;
	private int larghezza = 0;
	/**
	 * Set by the density switch in onCreateView; altezza_interrogativo is also raised by 2 in the
	 * layout listener.
	 */
	private int densita = 0;
	private int altezza_interrogativo = 0;
	/**
	 * Panel data keyed by panel name; MyDialogFragmentParziale reads the area names and enabled
	 * flags from the entry for nomeCentrale.
	 */
	private LinkedHashMap<String, DatiConnessione> listaConnessioni = new LinkedHashMap<String, DatiConnessione>();

	/**
	 * Replaces the map reference; the partial dialog reads whatever map is set when it builds its
	 * view.
	 */
	public void setListaConnessioni(
			LinkedHashMap<String, DatiConnessione> listaConnessioni) {
		this.listaConnessioni = listaConnessioni;
	}

	/**
	 * An empty code makes MyConfermaFragment show the password prompt; a non-empty one skips it.
	 */
	public void setCodice(String codice) {
		this.codiceUtente = codice;
	}

	/**
	 * Contract the host activity must implement; onAttach throws if it does not.
	 */
	public interface OnButtonSelectedListener {
		public void onZoneSelected(int tipo, String nome, String codice,
				String numero);

		public void onUsciteSelected(int tipo, String nome, String codice,
				String numero);

		public void onSMSSelected(int tipo, String nome, String codice,
				String numero);

		public void onSettingsSelected(int tipo, String nome, String codice,
				String numero);

		/**
		 * Called by the password dialog just before a command typed with a fresh code is sent.
		 */
		public void AzzeraConteggioSicurezza();

		/**
		 * Receives the panel phone number, the full command text "code.command" and, as third
		 * argument, the code or "" when it is not to be remembered.
		 */
		public void sendSMS(String telefono, String comando, String uniqueID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		tipoCentrale = b.getInt("tipo");
		nomeCentrale = b.getString("nome");
		codiceUtente = b.getString("codice");
		numeroTel = b.getString("numero");
		Mostra = b.getBoolean("mostraAttesa");
		rosso = getResources().getColor(R.color.rossoMemGuastiHW);

		contesto = super.getActivity().getApplicationContext();

		// A code passed in counts as already remembered, so ricordaPassword starts true; an empty
		// one starts false.
		if (codiceUtente.equalsIgnoreCase("")) {
			ricordaPassword = false;
		} else {
			ricordaPassword = true;
		}

		// Real screen size in pixels of the default display.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		 super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 altezza=displaymetrics.heightPixels;
		 larghezza=displaymetrics.widthPixels;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);

		  // Runs after onCreateView, so vv already holds the inflated tree.
		  LinearLayout riga= (LinearLayout) vv.findViewById(R.id.rigaButtonGestioneConnessioni);
		  final LinearLayout layout1= (LinearLayout) vv.findViewById(R.id.ly_principale);
		  final  LinearLayout top= (LinearLayout) vv.findViewById(R.id.top);
		  final LinearLayout center= (LinearLayout) vv.findViewById(R.id.center);
		  final LinearLayout bottom= (LinearLayout) vv.findViewById(R.id.bottom);
		  final ImageButton image=(ImageButton) vv.findViewById(R.id.imageIns);
		  final LinearLayout ly_statoIns= (LinearLayout) vv.findViewById(R.id.ly_statoIns);
		  final LinearLayout ly_mem_allarme= (LinearLayout) vv.findViewById(R.id.ly_mem_allarme);
		  final LinearLayout ly_comunicatore= (LinearLayout) vv.findViewById(R.id.ly_comunicatore);
		 
		  final LinearLayout ly_spazio0= (LinearLayout) vv.findViewById(R.id.ly_spazio0);
		  final LinearLayout ly_spazio1= (LinearLayout) vv.findViewById(R.id.ly_spazio1);
		  final LinearLayout ly_spazio2= (LinearLayout) vv.findViewById(R.id.ly_spazio2);
		  final LinearLayout ly_spazio3= (LinearLayout) vv.findViewById(R.id.ly_spazio3);
		 
		  // Sizes are only known after the first layout pass, so the weights are fixed up inside a
		  // global layout listener that removes itself at the end and so runs once.
		  ViewTreeObserver vto = riga.getViewTreeObserver(); 
		  vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
		      @Override
		      public void onGlobalLayout() { 
		        // If the status row is shorter than altezza_interrogativo, the three status rows
		        // get a larger weight. Example: height 40 px, altezza_interrogativo 48 becomes 50,
		        // weight = 0.15*50/40 = 0.1875.
		        int altezzaStato=ly_statoIns.getHeight();
		        if(altezzaStato<altezza_interrogativo){
		        	altezza_interrogativo=altezza_interrogativo+2;
		        	float  weight=0.15F*altezza_interrogativo/altezzaStato;
		        	// One LayoutParams object with height 0 is shared by all three status rows, so
		        	// they get the same weight.
		        	LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		        	param.weight=weight;
		        	ly_statoIns.setLayoutParams(param);
		        	ly_mem_allarme.setLayoutParams(param);
		        	ly_comunicatore.setLayoutParams(param);
		        	LinearLayout.LayoutParams param1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		        	// The four spacers share what is left: (1 - 3*0.1875)/4 = 0.109375. If the
		        	// rows take the whole height (weight1 <= 0) the spacers keep their layout
		        	// weights.
		        	float  weight1=(1-3*weight)/4;
		        	if(weight1>0){
		        	param1.weight=weight1;
		        	ly_spazio0.setLayoutParams(param1);
		        	ly_spazio1.setLayoutParams(param1);
		        	ly_spazio2.setLayoutParams(param1);
		        	ly_spazio3.setLayoutParams(param1);
		        	
		        }
		        }
		        int larghezzaImage=image.getWidth();
		        int	altezzaImage=image.getHeight();
		        
		        // A non-square image button makes the centre block scale with the image ratio.
		        // Example: width 200, height 250 gives 0.55*200/250 = 0.44.
		        if(altezzaImage!=larghezzaImage){
		        	float weightImage=0.55F*larghezzaImage/altezzaImage;
		        	LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		        	param.weight=weightImage;
		        	center.setLayoutParams(param);
     		        // The rest is split 2:1 between top and bottom: (1-0.44)*2/3 ≈ 0.373 and
     		        // (1-0.44)/3 ≈ 0.187, so the three weights add up to 1.
     		        float weight1=(1-weightImage)*2/3;
		        	float weight2=(1-weightImage)/3;
		        	LinearLayout.LayoutParams param1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
  		        	param1.weight=weight1;
		        	top.setLayoutParams(param1);
		        	LinearLayout.LayoutParams param2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
  		        	param2.weight=weight2;
		        	bottom.setLayoutParams(param2);
		        }

		        ViewTreeObserver obs = riga.getViewTreeObserver(); 
		        // removeOnGlobalLayoutListener exists from API 16; older releases only have the
		        // deprecated removeGlobalOnLayoutListener.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		         obs.removeOnGlobalLayoutListener(this);      
		        }
		        else {
		          obs.removeGlobalOnLayoutListener(this);
		        }
		      }
		  });

	}

	// The onCreateView method is called when Fragment should create its View
	// object hierarchy,

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout defined in stato1.xml
		// The last parameter is false because the returned view does not need
		// to be attached to the container ViewGroup
		if (container == null) {
			// Without a containing frame there is no view hierarchy to create
			return null;
		}

		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.stato1, container, false);
		final LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.top);
		final LinearLayout layout2 = (LinearLayout) v
				.findViewById(R.id.bottom);

		final LinearLayout layout3 = (LinearLayout) v
				.findViewById(R.id.ly_statoIns);

		final LinearLayout layout4 = (LinearLayout) v
				.findViewById(R.id.ly_mem_allarme);
 		final LinearLayout layout5 = (LinearLayout) v
 				.findViewById(R.id.ly_comunicatore);
 		final Button buttonZone = (Button) v.findViewById(R.id.button_zone);

		final Button buttonUscite = (Button) v.findViewById(R.id.button_uscite);

		final Button buttonSMS = (Button) v.findViewById(R.id.button_sms);

		final Button buttonSettings = (Button) v
				.findViewById(R.id.button_setting);

		final ImageButton buttonIns = (ImageButton) v
				.findViewById(R.id.imageIns);

		final ImageButton buttonDis = (ImageButton) v
				.findViewById(R.id.imageDis);

		final Button buttonStatoIns = (Button) v.findViewById(R.id.statoIns);

		final Button buttonMemAllarme = (Button) v
				.findViewById(R.id.mem_allarme);

		final Button buttonStatoComunicatore = (Button) v
				.findViewById(R.id.comunicatore);

		TextView titolo = (TextView) v.findViewById(R.id.titolo);
		titolo.setText("Impianto " + nomeCentrale);

		// //////////////////////////////Configuro la label dei
		// caricamento/////////////////////////////////////////

		final LinearLayout attesa = (LinearLayout) v
				.findViewById(R.id.attesa_ly);

		attesa.setSelected(true);
		final TextView as_attesa = (TextView) v.findViewById(R.id.as_attesa);

		// The text of the waiting banner starts hidden and is shown together with the banner only
		// when Mostra is set.
		as_attesa.setVisibility(View.GONE);

		if (Mostra) {
			attesa.setVisibility(View.VISIBLE);
			as_attesa.setSelected(true);
			as_attesa.setVisibility(View.VISIBLE);
		} else {
			attesa.setVisibility(View.GONE);
		}

		// ////////////////////////Configuro
		// risoluzione//////////////////////////////////////////////////////////


		int density = getResources().getDisplayMetrics().densityDpi;

		// Only these five densities set values; any other density (e.g. xxxhigh or in-between
		// values) leaves densita and altezza_interrogativo as they were, 0 on the first run.
		// Example: xhigh gives 3 and 48.
		switch (density) {
		case DisplayMetrics.DENSITY_XXHIGH:
			densita = 4;
			altezza_interrogativo = 64;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densita = 3;
			altezza_interrogativo = 48;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			densita = 2;
			altezza_interrogativo = 32;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densita = 1;
			altezza_interrogativo = 32;
			break;
		case DisplayMetrics.DENSITY_LOW:
			densita = 0;
			altezza_interrogativo = 24;
			break;
		}

		// The SMS button is left with no text and no icons, and no listener is attached to it
		// here.
		buttonSMS.setText("");
		buttonSMS.setCompoundDrawables(null, null, null, null);

		// Setup zone button touch
 
		buttonZone.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View vista, MotionEvent evento) {

				boolean res = false;
				int action = evento.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
 					buttonZone.setTextColor(Color.BLACK);
					res = true;
				} else if (action == MotionEvent.ACTION_UP) {
					buttonZone.setTextColor(Color.WHITE);
					res = true;
					mCallback.onZoneSelected(tipoCentrale, nomeCentrale,
							codiceUtente, numeroTel);
				}
				return res;
			}
		});

		// Same press and release pattern as the zone button, reporting onUsciteSelected.
		buttonUscite.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View vista, MotionEvent evento) {

				boolean res = false;
				int action = evento.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					buttonUscite.setTextColor(Color.BLACK);
					res = true;
				} else if (action == MotionEvent.ACTION_UP) {

					buttonUscite.setTextColor(Color.WHITE);
					res = true;
					mCallback.onUsciteSelected(tipoCentrale, nomeCentrale,
							codiceUtente, numeroTel);
				}
				return res;
			}
		});

		// Same press and release pattern, reporting onSettingsSelected.
		buttonSettings.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View vista, MotionEvent evento) {
				boolean res = false;

				int action = evento.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					buttonSettings.setTextColor(Color.BLACK);
					res = true;
				} else if (action == MotionEvent.ACTION_UP) {
					buttonSettings.setTextColor(Color.WHITE);
					res = true;
					mCallback.onSettingsSelected(tipoCentrale, nomeCentrale,
							codiceUtente, numeroTel);
				}
				return res;
			}
		});

		// Without a pending reply, opens the total/partial choice in arm mode (second argument 0),
		// removing any dialog with the same tag in the same transaction so only one is shown.
		buttonIns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Mostra == false) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Rimuove il frammento DialogFragment se esiste già
					// dalla transazione
					Fragment prev = getFragmentManager().findFragmentByTag(
							"tipo_inserimento");
					if (prev != null) {
						ft.remove(prev);
					}
					newFragment = new MyDialogFragment(tipoCentrale, 0, false,
							nomeCentrale, numeroTel);
					newFragment.show(ft, "tipo_inserimento");
				} else {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}
					String comando = "ins";
					FragmentConferma = new MyConfermaFragment(8, "impianto",
							nomeCentrale, comando, numeroTel);

					FragmentConferma.show(ft, "conferma");
				}

			}
		});

		// Mirror of the arm button: mode 1 and tag "tipo_disinserimento", or the warning with
		// "dis".
		buttonDis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Mostra == false) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Rimuove il frammento DialogFragment se esiste già
					// dalla transazione
					Fragment prev = getFragmentManager().findFragmentByTag(
							"tipo_disinserimento");
					if (prev != null) {
						ft.remove(prev);
					}
					newFragment = new MyDialogFragment(tipoCentrale, 1, false,
							nomeCentrale, numeroTel);
					newFragment.show(ft, "tipo_disinserimento");
				} else {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "dis";
					FragmentConferma = new MyConfermaFragment(8, "impianto",
							nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				}

			}
		});

		/***************** GESTIONE STATI *******************/

		buttonStatoIns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens a type-4 confirmation with command "stato" (request of armed areas); with
				// a pending reply the type-8 warning comes first and opens the same type-4 dialog
				// on "Si".
				if (Mostra == false) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String Comando = "stato";

					FragmentConferma = new MyConfermaFragment(4, "impianto",
							nomeCentrale, Comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				} else {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "stato";
					FragmentConferma = new MyConfermaFragment(8, "impianto",
							nomeCentrale, comando, numeroTel);

					FragmentConferma.show(ft, "conferma");
				}
			}
		});

		buttonMemAllarme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same flow with type 6 and command "memorie" (alarm memory check).
				if (Mostra == false) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String Comando = "memorie";
					FragmentConferma = new MyConfermaFragment(6, "impianto",
							nomeCentrale, Comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				} else {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "memorie";
					FragmentConferma = new MyConfermaFragment(8, "impianto",
							nomeCentrale, comando, numeroTel);

					FragmentConferma.show(ft, "conferma");
				}
			}
		});

		buttonStatoComunicatore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same flow with type 7 and command "SIM" (communicator status).
				if (Mostra == false) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String Comando = "SIM";
					FragmentConferma = new MyConfermaFragment(7, "impianto",
							nomeCentrale, Comando, numeroTel);
					FragmentConferma.show(ft, "conferma");
				} else {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// Remove o DialogFragment se existir
					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");
					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "SIM";
					FragmentConferma = new MyConfermaFragment(8, "impianto",
							nomeCentrale, comando, numeroTel);

					FragmentConferma.show(ft, "conferma");
				}
			}
		});

		// Kept so onActivityCreated can find the layouts to resize.
		vv = v;
		return v;

	}

	// Override method onAttach nel Fragment seguendo l'interfaccia
	// OnButtonSelectedListener implementation
	// l'oggetto attached e assegnato alla variabile mCallback

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a message
			// naming it, instead of failing later at the first button press.
			mCallback = (OnButtonSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnButtonSelectedListener");
		}
	}

	/**
	 * Inner, non-static class so it can read tipoCentrale, rosso and numeroTel and assign
	 * FragmentConferma of the outer fragment; the annotation silences lint about a fragment built
	 * through a constructor with arguments.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogFragment extends DialogFragment {

		public Button okButton;
		public View vv = null;
		/**
		 * False: OK hidden and the dialog cannot be dismissed by touching outside; true: the total
		 * button is coloured red or green.
		 */
		private boolean MostraPulsanti;

		private int Tipo = 0;
		private int TipoFragment = 0;
		private String comando = "";
		private String nomeCentrale = "";
		private String codiceUt = "";
		private String numerotelefono = "";

		public MyDialogFragment(int tipo, int tipo1, boolean mostraPulsanti,
				String centrale, String numero) {
			// The Bundle stays empty: the values live only in fields, and MainActivity does not
			// re-create the dialog after a recreation.
			Bundle args = new Bundle();

			MostraPulsanti = mostraPulsanti;
			Tipo = tipo;
			// 0 selects arm mode, any other value disarm mode, in the texts, colours and command
			// chosen below.
			TipoFragment = tipo1;
			nomeCentrale = centrale;
			numerotelefono = numero;

			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// Back key cancelling is turned off in every case; touching outside is turned off only
			// when the OK button is hidden.
			dialog.setCancelable(false);

			if (MostraPulsanti == false) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}

			return dialog;
		}

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// mantiene l'istanza del dialogo al cambio di configurazione
			setRetainInstance(true);

			// setStyle must run before the dialog is created, and onCreate runs before
			// onCreateDialog.
			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
		}

		@Override
		public void onDestroyView() {
			// evita la chiusura del dialogo trattenuto alla distruzione della vista
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

		@Override
		public void onStart() {
			// Forces the dialog window to full width and content height; onResume repeats it
			// without a null check, so it relies on the fragment being shown as a dialog.
			super.onStart();
			if (getDialog() != null)
				getDialog().getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onResume() {
			super.onResume();
			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.conferma_inserimento, container,
					false);

			Drawable ly_rosso = inflater.getContext().getResources()
					.getDrawable(R.drawable.blu_gradient_text_rosso);
			Drawable ly_verde = inflater.getContext().getResources()
					.getDrawable(R.drawable.blu_gradient_text_verde);
			Drawable ins = inflater.getContext().getResources()
					.getDrawable(R.drawable.ins);
			Drawable dis = inflater.getContext().getResources()
					.getDrawable(R.drawable.dis);

			int verde = inflater.getContext().getResources()
					.getColor(R.color.green);
			int nero = inflater.getContext().getResources()
					.getColor(R.color.black);

			final TextView titolo = (TextView) v.findViewById(R.id.titolo);

			final Button button_totale = (Button) v
					.findViewById(R.id.button_totale);

			final Button button_parziale = (Button) v
					.findViewById(R.id.button_parziale);

			final Button Ok = (Button) v.findViewById(R.id.btnOk);

			final LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.layout);

			// Arm mode: red background (only from API 16, since setBackground does not exist
			// before), red shadows and arm icon; otherwise green and disarm icon.
			if (TipoFragment == 0) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_rosso);
				}

				button_totale.setText("Inserisci Impianto");

				titolo.setText("   Comando di inserimento    ");

				// The first call sizes the drawable to its intrinsic bounds, so the second call,
				// which uses the drawable's current bounds, gives the same result.
				titolo.setCompoundDrawablesWithIntrinsicBounds(ins, null, null,
						null);

				titolo.setCompoundDrawables(ins, null, null, null);

				titolo.setShadowLayer(1, 1, (float) 0.9, rosso);
				button_totale.setShadowLayer(1, 1, (float) 0.9, rosso);
				button_parziale.setShadowLayer(1, 1, (float) 0.9, rosso);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_verde);
				}
				button_totale.setText("Disinserisci Impianto");

				titolo.setText("   Comando di disinserimento    ");
				titolo.setCompoundDrawablesWithIntrinsicBounds(dis, null, null,
						null);

				titolo.setCompoundDrawables(dis, null, null, null);

				titolo.setShadowLayer(1, 1, (float) 0.9, verde);
				button_totale.setShadowLayer(1, 1, (float) 0.9, verde);
				button_parziale.setShadowLayer(1, 1, (float) 0.9, verde);
			}

			// With buttons hidden only the total and partial choices remain; otherwise the total
			// button gets the mode colour with a black shadow.
			if (MostraPulsanti == false) {
				Ok.setVisibility(View.GONE);

			} else {

				if (TipoFragment == 0) {
					button_totale.setTextColor(rosso);

					button_totale.setShadowLayer(1, 1, (float) 0.9, nero);
				} else {
					button_totale.setTextColor(verde);

					button_totale.setShadowLayer(1, 1, (float) 0.9, nero);
				}
			}

			// Total command: closes this dialog and opens the code confirmation for the whole
			// system ("impianto") with "ins" or "dis"; TipoFragment 0 or 1 doubles as the
			// confirmation type.
			button_totale.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					getDialog().dismiss();

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					Fragment prev = getFragmentManager().findFragmentByTag(
							"conferma");

					if (prev != null) {
						ft.remove(prev);
					}

					String comando = "";

					if (TipoFragment == 0) {
						comando = "ins";
					} else {
						comando = "dis";
					}

					// Uses the outer numeroTel, not this dialog's own numerotelefono copy.
					FragmentConferma = new MyConfermaFragment(TipoFragment,
							"impianto", nomeCentrale, comando, numeroTel);
					FragmentConferma.show(ft, "conferma");

				}
			});

			// Partial command: opens the area picker with the same mode and then closes this
			// dialog.
			button_parziale.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					Fragment prev = getFragmentManager().findFragmentByTag(
							"inserimento_parziale");

					if (prev != null) {
						ft.remove(prev);
					}
					// Puts the transaction on the back stack, so Back pops it.
					ft.addToBackStack(null);
					newFragmentParziale = new MyDialogFragmentParziale(tipoCentrale,
							TipoFragment, nomeCentrale);

					newFragmentParziale.show(ft, "inserimento_parziale");

					getDialog().dismiss();
				}
			});

			// implemento il metodo onClick per il pulsante annulla
			final Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
			// Cancel only closes the dialog; nothing is sent.
			annulla.setOnClickListener(new OnClickListener() {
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
	 * Area picker: lists the enabled areas of the panel in a grid and, on OK, builds the command
	 * from the selected area keys and a readable list of their names.
	 */
	@SuppressLint("ValidFragment")
	public class MyDialogFragmentParziale extends DialogFragment {

		public Button okButton;
		public View vv = null;

		private int Tipo = 0;
		private int TipoFragment = 0;
		private String comando = "";
		private String nomeCentrale = "";
		private String codiceUt = "";
		/**
		 * Every area key mapped to false, handed to the adapter, which is later asked for the
		 * selection of each grid position.
		 */
		private LinkedHashMap<String, Boolean> selected;
		/**
		 * Keys (nomi) and display names (dati) of the enabled areas, both indexed by grid
		 * position.
		 */
		private String nomi[];
		private Object dati[];
		/**
		 * Names of the selected areas joined with "!&!", passed to MyConfermaFragment, which
		 * splits them again.
		 */
		private String sel = "";

		public MyDialogFragmentParziale(int tipo, int tipo1, String centrale) {
			Bundle args = new Bundle();

			TipoFragment = tipo1;
			Tipo = tipo;
			nomeCentrale = centrale;

			setArguments(args);

			// Prefix with a trailing space; on OK the selected keys are appended directly.
			// Example: keys "1" and "3" give "ins 13".
			if (TipoFragment == 0) {
				comando = "ins ";
			} else {
				comando = "dis ";

			}

		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// Neither Back nor an outside touch closes the picker; only Cancel or a successful OK
			// does.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// mantiene l'istanza del dialogo al cambio di configurazione
			setRetainInstance(true);

			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
		}

		@Override
		public void onStart() {
			super.onStart();
			if (getDialog() != null)
				getDialog().getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onResume() {
			super.onResume();
			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onDestroyView() {
			// evita la chiusura del dialogo trattenuto alla distruzione della vista
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.conferma_inserimento_parziale,
					container, false);

			Drawable ly_rosso = inflater.getContext().getResources()
					.getDrawable(R.drawable.blu_gradient_text_rosso);
			Drawable ly_verde = inflater.getContext().getResources()
					.getDrawable(R.drawable.blu_gradient_text_verde);
			Drawable ins = inflater.getContext().getResources()
					.getDrawable(R.drawable.ins);
			Drawable dis = inflater.getContext().getResources()
					.getDrawable(R.drawable.dis);

			int verde = inflater.getContext().getResources()
					.getColor(R.color.green);
			int nero = inflater.getContext().getResources()
					.getColor(R.color.black);

			final Button button_totale = (Button) v
					.findViewById(R.id.button_totale);

			final Button button_parziale = (Button) v
					.findViewById(R.id.button_parziale);

			final GridView griglia = (GridView) v.findViewById(R.id.grigliaAree);

			final TextView titolo = (TextView) v.findViewById(R.id.titolo);

			final LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.layout);

			// Both buttons are hidden; the picker is driven only by the grid, OK and Cancel.
			button_totale.setVisibility(View.GONE);

			button_parziale.setVisibility(View.GONE);

			if (TipoFragment == 0) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_rosso);
				}

				button_parziale.setText("Seleziona le aree da inserire");
				button_parziale.setTextColor(Color.WHITE);

				button_totale.setText("Inserisci Impianto");

				titolo.setText("   Seleziona le aree da inserire      ");

				titolo.setCompoundDrawablesWithIntrinsicBounds(ins, null, null,
						null);
				titolo.setCompoundDrawables(ins, null, null, null);

				titolo.setShadowLayer(1, 1, (float) 0.9, rosso);
				button_totale.setShadowLayer(1, 1, (float) 0.9, rosso);
				button_parziale.setShadowLayer(1, 1, (float) 0.9, rosso);
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(ly_verde);
				}

				button_parziale.setText("Seleziona le aree da disinserire");
				button_parziale.setTextColor(Color.WHITE);

				button_totale.setText("Disinserisci Impianto");

				titolo.setText("   Seleziona le aree da disinserire      ");

				titolo.setCompoundDrawablesWithIntrinsicBounds(dis, null, null,
						null);
				titolo.setCompoundDrawables(dis, null, null, null);

				titolo.setShadowLayer(1, 1, (float) 0.9, verde);
				button_totale.setShadowLayer(1, 1, (float) 0.9, verde);
				button_parziale.setShadowLayer(1, 1, (float) 0.9, verde);
			}

			button_totale.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					Fragment prev = getFragmentManager().findFragmentByTag(
							"tipo_inserimento");

					if (prev != null) {
						ft.remove(prev);
					}

					newFragment = new MyDialogFragment(tipoCentrale, 1, true,
							nomeCentrale, numeroTel);
					newFragment.show(ft, "inserimento");

					getDialog().dismiss();
				}
			});


			// Keys in the order of getNomiAree; only keys whose flag in getAreeAbilitate is true
			// are counted. Every key here needs an entry in getAreeAbilitate, since a null Boolean
			// cannot be compared with == true.
			Object chiavi[] = listaConnessioni.get(nomeCentrale).getNomiAree()
					.keySet().toArray();
			int lung = 0;
			for (int i = 0; i < chiavi.length; i++) {
				if (listaConnessioni.get(nomeCentrale).getAreeAbilitate()
						.get(chiavi[i]) == true) {
					lung++;
				}
			}

			ArrayList<String> results = new ArrayList<String>();

			LinkedHashMap<String, Boolean> abilitazioni = listaConnessioni
					.get(nomeCentrale).getAreeAbilitate();
			selected = new LinkedHashMap<String, Boolean>();

			LinkedHashMap<String, String> nomiAree = new LinkedHashMap<String, String>();
			// Arrays sized to the enabled count and filled in key order, so position j in the grid
			// matches nomi[j] and dati[j].
			nomi = new String[lung];
			dati = new Object[lung];
			int j = 0;
			// Example: keys A, B, C enabled true, false, true give nomi [A, C], dati with their
			// names, and selected with all three keys set to false.
			for (int i = 0; i < chiavi.length; i++) {// raccolgo i dati delle aree abilitate

				selected.put(chiavi[i].toString(), false);

				// solo le aree abilitate entrano nella griglia
				if (listaConnessioni.get(nomeCentrale).getAreeAbilitate()
						.get(chiavi[i]) == true) {
					String temp = listaConnessioni.get(nomeCentrale)
							.getNomiAree().get(chiavi[i].toString());
					dati[j] = temp;
					results.add(temp);
					nomi[j] = chiavi[i].toString();
					j++;
					nomiAree.put(chiavi[i].toString(), listaConnessioni
							.get(nomeCentrale).getNomiAree().get(chiavi[i]));

				}
			}

			// Counts enabled flags over the whole enabled map; fewer than 4 gives one column, 4 or
			// more two columns.
			Object ch[] = abilitazioni.keySet().toArray();
			int contAbi = 0;
			for (int i = 0; i < abilitazioni.size(); i++) {
				boolean ab = abilitazioni.get(ch[i]);
				if (ab == true) {
					contAbi++;
				}
			}

			if (contAbi < 4) {
				griglia.setNumColumns(1);
			} else {
				griglia.setNumColumns(2);

			}

			Context cont = super.getActivity()
					.getApplicationContext();
			// The adapter gets the enabled names, all flags, the mode and the selection map; OK
			// reads its state back through getSelezioni.
			final MyCustomRowAreeAdapter adapter = new MyCustomRowAreeAdapter(
					cont, nomiAree, abilitazioni, TipoFragment, selected);

			griglia.setAdapter(adapter);

			// implemento il metodo onClick per il pulsante annulla
			final Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
			annulla.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}

			});

			// /// costruisco il toast
			LayoutInflater mInflater = LayoutInflater.from(cont);
			// Custom toast view inflated once and reused for every empty OK.
			final View layoutToast = mInflater.inflate(R.layout.custom_toast,
					null);

			// Equals the number of enabled areas, so the OK loop visits every grid position.
			final int l = results.size();

			final Button Ok = (Button) v.findViewById(R.id.btnOk);
			Ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean NessunaSelezione = true;

					boolean primo = true;

					// For each selected position the key goes to comando and the name to sel, with
					// "!&!" before every name after the first. Example: positions 0 and 1 with
					// keys 1 and 3 give "ins 13" and "name1!&!name3".
					for (int i = 0; i < l; i++) {

						Boolean bx = adapter.getSelezioni(i);

						if (bx == true) {
							NessunaSelezione = false;
							comando = comando + nomi[i];

							if (primo) {
								sel = sel + dati[i];
							} else {
								sel = sel + "!&!" + dati[i];
							}
							primo = false;

						}
					}

					System.out.println("Comando" + comando);

					// Nothing selected: only the toast is shown and the picker stays open for
					// another try.
					if (NessunaSelezione == true) {

						Toast toast = new Toast(cont);

						toast.setView(layoutToast);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();

					} else {
						getDialog().dismiss();

						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();

						Fragment prev = getFragmentManager().findFragmentByTag(
								"conferma");

						if (prev != null) {
							ft.remove(prev);
						}

						// sel travels as the Num argument; its display text is rebuilt in
						// MyConfermaFragment.
						FragmentConferma = new MyConfermaFragment(TipoFragment,
								sel, nomeCentrale, comando, numeroTel);

						FragmentConferma.show(ft, "conferma");

					}
				}
			});

			vv = v;

			return v;
		}
	}

	/**
	 * Last step of every command. Type 8 is the "previous reply pending" warning; other types
	 * confirm and send, prompting for a code when codiceUtente is empty. Types 0 and 1 are arm and
	 * disarm, 4 to 7 status requests.
	 */
	@SuppressLint("ValidFragment")
	public class MyConfermaFragment extends DialogFragment {
		public Button okButton;
		public View vv = null;
		/**
		 * "impianto" for the whole system, else area names joined by "!&!"; onCreateView rewrites
		 * it joined by ", ".
		 */
		private String Numero = "";
		private int TipoFragment = 0;
		private String nomeCentrale = "";
		/**
		 * Command text without the code; "code." is put in front of it when OK is pressed.
		 */
		private String Comando = "";
		private String numerotelefono = "";
		private Context cont;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

		public MyConfermaFragment(int tipo, String Num, String centrale,
				String comando, String telefono) {

			Bundle args = new Bundle();

			TipoFragment = tipo;
			Numero = Num;
			nomeCentrale = centrale;
			Comando = comando;
			numerotelefono = telefono;

			setArguments(args);

		}

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// mantiene l'istanza del dialogo al cambio di configurazione
			setRetainInstance(true);
			int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Dialog;
			setStyle(style, theme);
		}

		@Override
		public void onStart() {
			super.onStart();
			if (getDialog() != null)
				getDialog().getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onResume() {
			super.onResume();
			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onDestroyView() {
			// evita la chiusura del dialogo trattenuto alla distruzione della vista
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			cont = super.getActivity().getApplicationContext();

			View v;

			// Warning layout: asks whether to go on although the previous command has not been
			// answered, with No and Si buttons.
			if (TipoFragment == 8) {
				v = inflater.inflate(R.layout.nuovo_sms, container, false);

				int blu = inflater.getContext().getResources()
						.getColor(R.color.blu);

				TextView titolo = (TextView) v.findViewById(R.id.titolo);

				TextView testo = (TextView) v.findViewById(R.id.testoSMS);

				Button annulla = (Button) v.findViewById(R.id.btnAnnulla);
				Button OK = (Button) v.findViewById(R.id.btnOk);

				annulla.setVisibility(View.VISIBLE);

				titolo.setText("Impianto " + nomeCentrale);

				titolo.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);

				titolo.setShadowLayer(1, 1, (float) 0.9, blu);

				testo.setText("E' consigliabile attendere la risposta al comando precedente!\nProcedere comunque?");

				annulla.setText("No");

				OK.setText("Si");

				annulla.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}

				});

				// "Si" replays the request that was held back: ins or dis reopen the total/partial
				// choice with hidden buttons, stato, memorie and SIM open the confirmation of type
				// 4, 6 or 7. Matching ignores case; any other command only closes the dialog.
				OK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog().dismiss();

						if (Comando.equalsIgnoreCase("ins")) {
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							Fragment prev = getFragmentManager()
									.findFragmentByTag("tipo_inserimento");
							if (prev != null) {
								ft.remove(prev);
							}

							newFragment = new MyDialogFragment(tipoCentrale, 0,
									false, nomeCentrale, numeroTel);

							newFragment.show(ft, "tipo_inserimento");

						} else if (Comando.equalsIgnoreCase("dis")) {

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();

							Fragment prev = getFragmentManager()
									.findFragmentByTag("tipo_disinserimento");
							if (prev != null) {
								ft.remove(prev);
							}

							newFragment = new MyDialogFragment(tipoCentrale, 1,
									false, nomeCentrale, numeroTel);

							newFragment.show(ft, "tipo_disinserimento");

						} else if (Comando.equalsIgnoreCase("stato")) {

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();

							Fragment prev = getFragmentManager()
									.findFragmentByTag("conferma");
							if (prev != null) {
								ft.remove(prev);
							}

							String comando = "stato";
							FragmentConferma = new MyConfermaFragment(4,
									"impianto", nomeCentrale, comando, numeroTel);

							FragmentConferma.show(ft, "conferma");

						} else if (Comando.equalsIgnoreCase("memorie")) {

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();

							Fragment prev = getFragmentManager()
									.findFragmentByTag("conferma");
							if (prev != null) {
								ft.remove(prev);
							}

							String comando = "memorie";
							FragmentConferma = new MyConfermaFragment(6,
									"impianto", nomeCentrale, comando, numeroTel);
							FragmentConferma.show(ft, "conferma");

						} else if (Comando.equalsIgnoreCase("SIM")) {

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();

							Fragment prev = getFragmentManager()
									.findFragmentByTag("conferma");
							if (prev != null) {
								ft.remove(prev);
							}

							String comando = "SIM";
							FragmentConferma = new MyConfermaFragment(7,
									"impianto", nomeCentrale, comando, numeroTel);
							FragmentConferma.show(ft, "conferma");

						}
					}

				});

			} else {

				// No stored code: the password layout asks for the code and offers to remember it.
				if (codiceUtente.equalsIgnoreCase("")) {
					v = inflater.inflate(R.layout.conferma_con_password1,
							container, false);

					final Drawable ly_rosso = inflater.getContext()
							.getResources()
							.getDrawable(R.drawable.blu_gradient_text_rosso);
					final Drawable ly_verde = inflater.getContext()
							.getResources()
							.getDrawable(R.drawable.blu_gradient_text_verde);
					final Drawable check = inflater.getContext().getResources()
							.getDrawable(R.drawable.check);
					final Drawable check_sel = inflater.getContext()
							.getResources()
							.getDrawable(R.drawable.check_sel);

					// Local colour that hides the outer rosso within this branch.
					final int rosso = inflater.getContext().getResources()
							.getColor(R.color.red);
					int verde = inflater.getContext().getResources()
							.getColor(R.color.green);
					int blu = inflater.getContext().getResources()
							.getColor(R.color.blu);

					final LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.layout);

					final TextView titolo = (TextView) v
							.findViewById(R.id.titolo);

					final EditText codice = (EditText) v
							.findViewById(R.id.codiceUtente);
					final Button button = (Button) v.findViewById(R.id.btnOk);

					final ImageView imageRicorda = (ImageView) v
							.findViewById(R.id.imageCheck);

					final TextView ricordaPassoword = (TextView) v
							.findViewById(R.id.ricordaPassoword);

					titolo.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);

					if (TipoFragment == 0) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_rosso);
						}

						titolo.setShadowLayer(1, 1, (float) 0.8, rosso);

						// Example: "nameA!&!nameC" splits into two parts, is rejoined as "nameA,
						// nameC" and gives the plural title; one part gives the singular title.
						if (Numero.equalsIgnoreCase("impianto") == false) {

							String numeri[] = Numero.split("!&!");

							Numero = "";
							for (int j = 0; j < numeri.length; j++) {
								Numero = Numero + numeri[j];
								if (j < numeri.length - 1) {
									Numero = Numero + ", ";
								}
							}

							if (numeri.length == 1) {
								titolo.setText("Inserimento area " + Numero
										+ " dell'impianto " + nomeCentrale);
							} else {
								titolo.setText("Inserimento aree " + Numero
										+ " dell'impianto " + nomeCentrale);
							}

						} else {
							titolo.setText("Inserimento impianto "
									+ nomeCentrale);
						}

					} else if (TipoFragment == 1) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_verde);
						}

						titolo.setShadowLayer(1, 1, (float) 0.8, verde);

						if (Numero.equalsIgnoreCase("impianto") == false) {

							String numeri[] = Numero.split("!&!");

							Numero = "";
							for (int j = 0; j < numeri.length; j++) {
								Numero = Numero + numeri[j];
								if (j < numeri.length - 1) {
									Numero = Numero + ", ";
								}
							}

							if (numeri.length == 1) {
								titolo.setText("Disinserimento area " + Numero
										+ " dell'impianto " + nomeCentrale);
							} else {
								titolo.setText("Disinserimento aree " + Numero
										+ " dell'impianto " + nomeCentrale);
							}

						} else {
							titolo.setText("Disinserimento impianto "
									+ nomeCentrale);
						}
					} else if (TipoFragment == 4) {
						titolo.setShadowLayer(1, 1, (float) 0.8, blu);
						titolo.setText("Richiesta aree inserite");
					} else if (TipoFragment == 5) {
						titolo.setShadowLayer(1, 1, (float) 0.8, blu);
						titolo.setText("Richiesta stato centrale");
					} else if (TipoFragment == 6) {
						titolo.setShadowLayer(1, 1, (float) 0.8, blu);
						titolo.setText("Verifica presenza di memorie allarmi");
					} else if (TipoFragment == 7) {
						titolo.setShadowLayer(1, 1, (float) 0.8, blu);
						titolo.setText("Richiesta stato comunicatore");
					}

					// The checkbox image and its label toggle the same outer flag and swap the
					// icon, so either can be tapped.
					imageRicorda.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (ricordaPassword == false) {
								imageRicorda.setImageDrawable(check_sel);
								ricordaPassword = true;
							} else {
								imageRicorda.setImageDrawable(check);
								ricordaPassword = false;
							}

						}
					});

					ricordaPassoword.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (ricordaPassword == false) {
								imageRicorda.setImageDrawable(check_sel);
								ricordaPassword = true;
							} else {
								imageRicorda.setImageDrawable(check);
								ricordaPassword = false;
							}

						}
					});

					// implemento il metodo onClick per il pulsante
					// annulla
					final Button annulla = (Button) v
							.findViewById(R.id.btnAnnulla);
					annulla.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getDialog().dismiss();
						}

					});

					// implemento il metodo onClick per il pulsante
					// OK
					final Button OK = (Button) v.findViewById(R.id.btnOk);
					OK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// An empty code only turns the hint red; the dialog stays open.
							if (codice.getText().toString()
									.equalsIgnoreCase("")) {
								codice.setHintTextColor(rosso);
							} else {

								// The typed code is saved in the outer fragment, so later
								// confirmations skip the prompt unless it is cleared below.
								codiceUtente = codice.getText().toString();

								mCallback.AzzeraConteggioSicurezza();

								getDialog().dismiss();

								// Example: code 1234 and command "ins 13" give "1234.ins 13".
								Comando = codiceUtente + "." + Comando;
								System.out.println("Numero telefono: "
										+ numerotelefono);

								// Not remembering clears the outer code after it has been added to
								// the command, so the next command asks again and sendSMS gets ""
								// as third argument.
								if (ricordaPassword == false) {
									codiceUtente = "";
								}

								mCallback.sendSMS(numerotelefono, Comando,
										codiceUtente);

							}

						}

					});

				} else {

					// Stored code: a plain yes/no confirmation reusing the exclusion layout, with
					// its zone number input and spacer texts hidden.
					v = inflater.inflate(R.layout.conferma_esclusione,
							container, false);

					final Drawable ly_rosso = inflater.getContext()
							.getResources()
							.getDrawable(R.drawable.blu_gradient_text_rosso);
					final Drawable ly_verde = inflater.getContext()
							.getResources()
							.getDrawable(R.drawable.blu_gradient_text_verde);

					int rosso = inflater.getContext().getResources()
							.getColor(R.color.red);
					int verde = inflater.getContext().getResources()
							.getColor(R.color.green);

					TextView titolo = (TextView) v.findViewById(R.id.titolo);

					Button button = (Button) v.findViewById(R.id.btnOk);

					TableRow tb1 = (TableRow) v.findViewById(R.id.table1);
					TableRow tb2 = (TableRow) v.findViewById(R.id.table2);

					// Padding is in pixels, not dp.
					tb1.setPadding(5, 5, 5, 5);
					tb2.setPadding(5, 5, 5, 5);

					LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.layout);

					TextView testo = (TextView) v.findViewById(R.id.textView1);

					TextView attenzione = (TextView) v
							.findViewById(R.id.attenzione);

					EditText numeroZona = (EditText) v
							.findViewById(R.id.numeroZona);

					TextView spazio = (TextView) v.findViewById(R.id.textView10);

					TextView spazio1 = (TextView) v.findViewById(R.id.textView01);

					spazio.setVisibility(View.GONE);
					spazio1.setVisibility(View.GONE);

					attenzione.setVisibility(View.GONE);
					numeroZona.setVisibility(View.GONE);

					titolo.setText("Impianto " + nomeCentrale);

					titolo.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);

					if (TipoFragment == 0) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_rosso);
						}

						titolo.setShadowLayer(1, 1, (float) 0.8, rosso);

						// Same joining as the password branch; the whole-system case puts
						// "impianto" directly into the question.
						if (Numero.equalsIgnoreCase("impianto") == false) {

							String numeri[] = Numero.split("!&!");

							Numero = "";
							for (int j = 0; j < numeri.length; j++) {
								Numero = Numero + numeri[j];
								if (j < numeri.length - 1) {
									Numero = Numero + ", ";
								}
							}

							if (numeri.length == 1) {
								testo.setText("Inserire l'area " + Numero
										+ "?     ");
							} else {
								testo.setText("Inserire le aree " + Numero
										+ "?    ");
							}

						} else {
							testo.setText("Inserire l'" + Numero + "?       ");
						}

					} else if (TipoFragment == 1) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackground(ly_verde);
						}

						titolo.setShadowLayer(1, 1, (float) 0.8, verde);

						if (Numero.equalsIgnoreCase("impianto") == false) {

							String numeri[] = Numero.split("!&!");

							Numero = "";
							for (int j = 0; j < numeri.length; j++) {
								Numero = Numero + numeri[j];
								if (j < numeri.length - 1) {
									Numero = Numero + ", ";
								}
							}

							if (numeri.length == 1) {
								testo.setText("Disinserire l'area " + Numero
										+ "?     ");
							} else {
								testo.setText("Disinserire le aree " + Numero
										+ "?     ");
							}

						} else {
							testo.setText("Disinserire l'" + Numero
									+ "?        ");
						}

					} else if (TipoFragment == 4) {
						testo.setText("Richiedere quali aree sono inserite?  ");
					} else if (TipoFragment == 5) {
						testo.setText("Richiedere lo stato della centrale?  ");
					} else if (TipoFragment == 6) {
						testo.setText("Verificare la presenza di memorie di allarme?  ");
					} else if (TipoFragment == 7) {
						testo.setText("Richiedere lo stato del comunicatore?  ");
					}

					// implemento il metodo onClick per il pulsante
					// annulla
					final Button annulla = (Button) v
							.findViewById(R.id.btnAnnulla);
					annulla.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getDialog().dismiss();
	 
						}

					});

					final Button OK = (Button) v.findViewById(R.id.btnOk);
					OK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Sends at once with the stored code; unlike the password branch it
							// does not call AzzeraConteggioSicurezza.
							getDialog().dismiss();

							Comando = codiceUtente + "." + Comando;

							// The code is set from the arguments or typed with the box ticked, so
							// ricordaPassword is normally true here; if false the code is dropped
							// after this send.
							if (ricordaPassword == false) {
								codiceUtente = "";
							}

							mCallback.sendSMS(numerotelefono, Comando,
									codiceUtente);

						}

					});
				}

			}

			vv = v;
			return v;
		}
	}

}
