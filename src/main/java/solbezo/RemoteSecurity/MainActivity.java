package solbezo.RemoteSecurity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements Fragment_Stato.OnButtonSelectedListener,
					  									      Fragment_Zone.OnButtonSelectedListener,
					  									      Fragment_SMS.OnButtonSelectedListener,
					  									      Fragment_Uscite.OnButtonSelectedListener,
					  									      Fragment_Settings.OnButtonSelectedListener,
					  									      Fragment_Stato_Pratika.OnButtonSelectedListener {

    private Fragment_Settings settingsFragment;
    private Fragment_Stato statoFragment;
    private Fragment_Stato_Pratika statoFragmentPratika;
    private Fragment_Zone zoneFragment;
    private Fragment_SMS SmsFragment;
    private Fragment_Uscite usciteFragment;
    
    private LinkedHashMap<String, DatiConnessione> listaConnessioni;
    
    EditText textPhoneNo;
    EditText textSMS;
    Button buttonSend;
    private Timer timerAvanzaTempoDaInvioSMS;
    private Timer timerAvanzaTempoSicurezza;
    private int conteggioTempo;
    private int conteggioTempoSicurezza;
   
    boolean trovato = false;
    int tipoCentrale = 0;
    String nomeCentrale = "";
    String codiceUtente = "";
    String numeroTel = "";
    
    boolean mostra =false;
    IntentFilter intentFilter;
    // Risposta della centrale inoltrata da SMSReceiver: "mittente!&!testo!&!data!&!nome impianto"
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cont, Intent intent) {
            String[] sms = intent.getStringExtra("sms").split("!&!");
            String nome = sms[sms.length-1];
            datiSMS nuovoSMS = new datiSMS();
            nuovoSMS.setTestoSMS(sms[1]);
            nuovoSMS.setDataSMS(sms[2]);
            nuovoSMS.setNomeImpianto(nome);
            caricaConnessioni();
            nuovoSMS.setNumeroCentrale(listaConnessioni.get(nome).getNumeroConnessione());
            // salvata per prima nel file "<numero>.sms" del suo impianto, come fa SMSReceiver
            ArrayList<datiSMS> salvati = leggiSMS(nuovoSMS.getNumeroCentrale());
            salvati.add(0, nuovoSMS);
            try {
                // un file che c'è ma non si legge resta com'è: riscriverlo perderebbe gli SMS salvati
                if (!fileSMSIlleggibile) {
                    ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(nuovoSMS.getNumeroCentrale() + ".sms", MODE_PRIVATE));
                    oos.writeObject(salvati);
                    oos.close();
                }
            } catch (IOException e) {
                System.out.println("Errore nel settagio dell'outputStream" + e);
            }
            // risposta arrivata: fine dell'attesa
            mostra = false;
            if (mainActivityIsOpen()) {
                aggiornaFragment();
                newFragment = new MyDialogFragment(0, sms[1], nome);
                newFragment.show(getSupportFragmentManager(), "nuovo_sms");
            }
        }
    };
    public MyDialogFragment newFragment;
    static NotificationCompat.Builder mBuilder;
    static NotificationManager notifyMgr;
 
    ArrayList<datiSMS> arraySMS = new ArrayList<datiSMS>();
    private int SMSinviati = 0;
    
    private Toast toast = null;
    
    static Context context;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // I fragment non vengono ricreati dal sistema (i dialoghi sono classi interne): la
        // schermata mostrata viene ricostruita da onResume con i dati salvati in onSaveInstanceState
        super.onCreate(null);
        
        setContentView(R.layout.main);    

        // Locked to portrait, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mainActivityIsOpen = true;
        mainActivityIsBackground = false;
       
        // Static application context, used by aggiornaSMSlist; it outlives this activity instance.
        context = getApplicationContext();
       
        listaConnessioni = new LinkedHashMap<String, DatiConnessione>();
        
        intentFilter = new IntentFilter("SMS_RECEIVED_ACTION");
        registerReceiver(intentReceiver, intentFilter);
        
        // Cerca se c'è un container per i fragment
        if (findViewById(R.id.fragment_container) != null) {

            /// Ripristino: impianto in uso e, sotto il suo tag, la schermata che onResume ricostruisce.....
            if (savedInstanceState != null) {
                tipoCentrale = savedInstanceState.getInt("tipo");
                nomeCentrale = savedInstanceState.getString("nome");
                numeroTel = savedInstanceState.getString("numero");
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Fragment(), savedInstanceState.getString("schermata")).commit();
                return;
            }
            ///
      
            //controlla se esiste il file con la connessione preferita
            trovato = inizializza();
                  
            if (trovato) {
                // connessione preferita trovata nel file
            	// visualizza lo stato dell'impianto
            	if (tipoCentrale == 4) {
                    // Crea il fragment da utilizzare
                    statoFragmentPratika = new Fragment_Stato_Pratika();             
                    // Metti nel fragment i dati del set selezionato (se presente)
                    Bundle args = new Bundle();
                    args.putInt("tipo", tipoCentrale);
                    args.putString("nome", nomeCentrale);
                    args.putString("codice",  codiceUtente);
                    args.putString("numero", numeroTel);
                    statoFragmentPratika.setArguments(args);
                    
                    // Clears the top back-stack entry before showing the status screen.
                    getSupportFragmentManager().popBackStack();
                    
                    // Aggiungi il fragment nel container
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
                    transaction.replace(R.id.fragment_container, statoFragmentPratika,"Stato_Pratika").commit();
                    // commit() only schedules the transaction, so the list is handed over before
                    // the fragment is attached.
                    statoFragmentPratika.setListaConnessioni(listaConnessioni);
                    
            	} else {
                    // Crea il fragment da utilizzare
                    statoFragment = new Fragment_Stato();             
                    // Metti nel fragment i dati del set selezionato (se presente)
                    Bundle args = new Bundle();
                    args.putInt("tipo", tipoCentrale);
                    args.putString("nome", nomeCentrale);
                    args.putString("codice",  codiceUtente);
                    args.putString("numero", numeroTel);
                    statoFragment.setArguments(args);
                    
                    // Aggiungi il fragment nel container
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
                    transaction.replace(R.id.fragment_container, statoFragment,"Stato").commit();
                    statoFragment.setListaConnessioni(listaConnessioni);            		
            	}
            } else {
            	  // visualizza il fragment settings
            	onSettingsSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);		            
            }
       }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tipo", tipoCentrale);
        outState.putString("nome", nomeCentrale);
        outState.putString("numero", numeroTel);
        outState.putString("schermata", getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag());
    }
    
  public class MyDialogFragment extends DialogFragment {
	public Button okButton;
	public View vv;
	private String TestoSMS="";
	private String NomeImpianto = "";
	private int Tipofragment = -1;
	
	public MyDialogFragment(int tipoFragment, String testoSMS, String nomeImpianto) {
		Bundle args = new Bundle();
		this.TestoSMS = testoSMS;
		this.NomeImpianto =nomeImpianto;
		this.Tipofragment =tipoFragment;
		// The arguments bundle stays empty; the values live only in fields, so the activity does
		// not let the system re-create this dialog (see MainActivity.onCreate).
		setArguments(args);
	}
	
	@Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Modal: only the dialog's own buttons can close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
	    return dialog;
	  }

    @Override
    public void onStart() {
        super.onStart();
        
        if (getDialog() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // MATCH_PARENT width and WRAP_CONTENT height; onResume sets the same layout again.
            getDialog().getWindow().setLayout(width, height);
        }
    }    
    
    @Override
    public void onResume() {
        super.onResume();
	     	 
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;        
        getDialog().getWindow().setLayout(width, height);
    }	
	
    @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps this instance across configuration changes; MainActivity.onCreate does not show it
	    // again after a recreation.
	    setRetainInstance(true);
	    int style = DialogFragment.STYLE_NO_FRAME;
	    int theme = android.R.style.Theme_Holo_Dialog;

	    setStyle(style, theme);
	    }
    
    @Override
    public void onDestroyView() {
       // With a retained instance, clearing the dismiss message keeps the dialog from being
       // dismissed when its view is torn down on a configuration change.
       if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
       super.onDestroyView();
    } 
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
	    View v = null;

	    Button OK = null;
	    Button Annulla = null;
	    TextView Titolo =null;
	    TextView Testo = null;

	    // Tipofragment 0 shows a received SMS, 1 asks to confirm exit, and any other value shows a
	    // warning with the same layout as 0.
	    if (Tipofragment == 0) {
	    	// 0 = Nuovo SMS arrivato !!
	        // inflate frame xml to the designated container
	        v = inflater.inflate(R.layout.nuovo_sms, container, false);
	        // link the button to the functionality we desire
	        OK = (Button)v.findViewById(R.id.btnOk);
	        Testo = (TextView)v.findViewById(R.id.testoSMS);
	        Titolo =(TextView)v.findViewById(R.id.titolo);
	        Titolo.setText("   Nuovo SMS da impianto '"+NomeImpianto+"'       ");
	        Testo.setText(TestoSMS);
	        
	        OK.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	     	
	       		getDialog().dismiss();
	       		
	        	}
	    	});
	     }
	    else if (Tipofragment == 1) {
	    	// 1 = Ritorno dall'invio SMS
		        // inflate frame xml to the designated container
		        v = inflater.inflate(R.layout.esito_sms, container, false);
		        // link the button to the functionality we desire
		        OK = (Button)v.findViewById(R.id.btnOk);
		        Annulla = (Button)v.findViewById(R.id.btnAnnulla);

		        
		        OK.setOnClickListener(new OnClickListener() {	        	
		        @Override
		        public void onClick(View v) {

		       		getDialog().dismiss();
		       		// Cancel the timer before finish(), otherwise its thread keeps running after
		       		// the activity closes.
		       		if (timerAvanzaTempoDaInvioSMS != null) timerAvanzaTempoDaInvioSMS.cancel();
		       		
					MainActivity.this.finish();
		        	}
		    	});
		        
		        Annulla.setOnClickListener(new OnClickListener() {	        	
			        @Override
			        public void onClick(View v) {

			       		getDialog().dismiss();
			       	
			        	}
			    	});		        
		    }
	    else {
	    	// TORNA IN PRIMO PIANO
	        // inflate frame xml to the designated container
	        v = inflater.inflate(R.layout.nuovo_sms, container, false);
	        // link the button to the functionality we desire
	        OK = (Button)v.findViewById(R.id.btnOk);
	        Testo = (TextView)v.findViewById(R.id.testoSMS);
	        Titolo =(TextView)v.findViewById(R.id.titolo);
	        Titolo.setText("   ATTENZIONE        ");
	        Testo.setText(TestoSMS);
	        
	        OK.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	     	
	       		getDialog().dismiss();
	       		
	       		// Cancels the timer when the warning is dismissed.
	       		if (timerAvanzaTempoDaInvioSMS != null) timerAvanzaTempoDaInvioSMS.cancel();
	
	        	}
	    	});	    	
	    }
	    
	    vv = v;
	    return v;
	  }  
  
	  	  	  
  }    
  
  /**
   * super.onBackPressed() is never called, so only OK in the exit dialog closes the activity.
   */
  public void onBackPressed() {
         
  	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
  	        // Removing a previous "exit" dialog in the same transaction stops repeated back
  	        // presses from stacking dialogs.
  	        Fragment prev = getSupportFragmentManager().findFragmentByTag("exit");
  	        if (prev != null) ft.remove(prev);
  	       
  	        // Type 1 shows the exit confirmation: OK cancels the timer and finishes, Annulla only
  	        // dismisses.
  	        newFragment = new MyDialogFragment(1,"Uscire dal programma?","");
  	        newFragment.show(ft, "exit");
    }
  
  /**
   * Static so other components can query the activity state without an instance. Set in onCreate,
   * onResume, onPause and onDestroy.
   */
  private static boolean mainActivityIsOpen = true;
  public static boolean mainActivityIsOpen(){return mainActivityIsOpen;}
  
  private static boolean mainActivityIsBackground = false;
  public static boolean mainActivityIsBackground(){return mainActivityIsBackground;}
  
    
    // restituisce vero se riesce ad inizializzare i parametri dalla connessione preferita
    // e se ci sono cionessioni memorizzate nel file
    private boolean inizializza() {
      
    	String[] listaFile;
    	boolean trovato = false;
    	
    	Context cont = getApplicationContext();
      
    	// Legge i nomi di file memorizzati "privatamente" in questa applicazione...
    	
    	listaFile= cont.fileList();
    	// Esammina la lista dei file privati
    	for (int i=0;i<listaFile.length;i++){
    		// se esiste il file "Connection.con" ci sono connessioni memorizzate
    		if (listaFile[i].equalsIgnoreCase("Connection.con")) {
    			try (FileInputStream InStream = cont.openFileInput("Connection.con")) {
    			    ObjectInputStream ois = new ObjectInputStream(InStream);
    			    
    			    // The count is one byte read with read(), so at most 255 connections fit; at
    			    // end of stream read() returns -1 and the loop runs zero times.
    			    int NumeroConnessioni = ois.read(); // Numero di connessioni salvate
    			    
    			    if (NumeroConnessioni != 0 ) {
        			    // Reads must follow the file's field order exactly: name, number, type as
        			    // one byte, preferred flag, then the area names, area enablements and
        			    // output names. Reordering any read corrupts every field after it.
        			    for(int jj=0; jj<NumeroConnessioni; jj++){
        			    	
        			    	DatiConnessione datiConnessione = new DatiConnessione();
        			    				    				    	
        			    	String nome = (String) ois.readObject();
        			    	datiConnessione.setNomeConnessione(nome);
        			    	  			    			    	
        			    	String numero = (String) ois.readObject();
        			    	datiConnessione.setNumeroConnessione(numero);
        			    	
        			    	
        			    	int tipo = ois.read();
        			    	datiConnessione.setTipoConnessione(tipo);   			   
        			    	
        			    	boolean preferita = ois.readBoolean();
        			    	datiConnessione.setConnessionePreferita(preferita);
        			    	
    						// If more than one entry is marked preferred, the last one read wins.
    						if (preferita) {
    							this.tipoCentrale = tipo;
    							this.nomeCentrale = nome;
    							this.numeroTel = numero;
    							trovato = true;
    						}
        			    	  			    			    	
        			    	// nomi delle Aree
        			    	LinkedHashMap<String, String> nomiAree = (LinkedHashMap<String, String>) ois.readObject();
        			    	datiConnessione.setNomiAree(nomiAree);
        			   			    	
        			    	// abilitazioni delle Aree
        			    	LinkedHashMap<String, Boolean> abilitazioniAree = (LinkedHashMap<String, Boolean>) ois.readObject();
        			    	datiConnessione.setAreeAbilitate(abilitazioniAree);
        			    	
        			    	// nomi delle Uscite memorizzati
        			    	LinkedHashMap<String, String> nomiUscite = (LinkedHashMap<String, String>) ois.readObject();
        			    	datiConnessione.setNomiUscite(nomiUscite);
        			    	
        			    	// Keyed by name. A duplicate name replaces the earlier entry but keeps
        			    	// its original position in the LinkedHashMap.
        			    	listaConnessioni.put(nome,datiConnessione);
        			    }	    			    	
        	 
        			    ois.close();	                    
                    } else {
        			    ois.close();	                    
                    }
    		    	
		    	} catch (IOException e) {
		    		// Any read failure returns false, even if a preferred entry was already found.
		    		// Entries read before the failure stay in listaConnessioni.
		    		trovato = false;
		    	} catch (Exception e) {
		    		trovato = false;
		    	}   		
    		}
    	}
    	// Ritorna true se esiste una connessione preferita
		return trovato;	    	
    }	
    
    
    /**
     * Reloads the file into the same map, emptied first, so it holds what the file holds. Callers
     * ignore the result, which is false on every path.
     */
    private boolean caricaConnessioni() {
      
    	String[] listaFile;
    	boolean trovato = false;
    	listaConnessioni.clear();
    	
    	Context cont = getApplicationContext();
      
    	// Legge i nomi di file memorizzati "privatamente" in questa applicazione...
    	
    	listaFile= cont.fileList();
    	// Esammina la lista dei file privati
    	for (int i=0;i<listaFile.length;i++){
    		// se esiste il file "Connection.con" ci sono connessioni memorizzate
    		if (listaFile[i].equalsIgnoreCase("Connection.con")) {
    			try (FileInputStream InStream = cont.openFileInput("Connection.con")) {
    			    ObjectInputStream ois = new ObjectInputStream(InStream);
    			    int NumeroConnessioni = ois.read(); // Numero di connessioni salvate
    			    
    			    if (NumeroConnessioni != 0 ) {
        			    for(int jj=0; jj<NumeroConnessioni; jj++){
        			    	
        			    	DatiConnessione datiConnessione = new DatiConnessione();
        			    				    				    	
        			    	String nome = (String) ois.readObject();
        			    	datiConnessione.setNomeConnessione(nome);
     	  			    			    	
        			    	String numero = (String) ois.readObject();
        			    	datiConnessione.setNumeroConnessione(numero);
        			    	
        			    	int tipo = ois.read();
        			    	datiConnessione.setTipoConnessione(tipo); 
        			    	
        			    	boolean preferita = ois.readBoolean();
        			    	datiConnessione.setConnessionePreferita(preferita);
        			    	  			    			    	
        			    	// nomi delle Aree
        			    	LinkedHashMap<String, String> nomiAree = (LinkedHashMap<String, String>) ois.readObject();
        			    	datiConnessione.setNomiAree(nomiAree);
        			   			    	
        			    	// abilitazioni delle Aree
        			    	LinkedHashMap<String, Boolean> abilitazioniAree = (LinkedHashMap<String, Boolean>) ois.readObject();
        			    	datiConnessione.setAreeAbilitate(abilitazioniAree);
        			    	
        			    	// nomi delle Uscite memorizzati
        			    	LinkedHashMap<String, String> nomiUscite = (LinkedHashMap<String, String>) ois.readObject();
        			    	datiConnessione.setNomiUscite(nomiUscite);
        			    	
        			    	listaConnessioni.put(nome,datiConnessione);
        			    }	    			    	
        			    ois.close();		    
                    } else {
                    	trovato = false;
        			    ois.close();	                
        			}
		    		
		    	} catch (IOException e) {
		    	} catch (Exception e) {
		    	} 
    		} else {
    			trovato = false;
    		}

    	}
		return trovato;	    	
    }	
    
    /**
     * Only updates the fields; no fragment is rebuilt until the next selection or resume.
     */
    public void aggiornConnessioneInUso (String nomeCentrale, String numeroTelefono, int tipoCentrale) {
    	// Se la connessione è stata modificata (nome e numero sul quale rispondono) in questo caso devo modificare la connessionePreferita ! ! !    
        // selezione dalla lista
        this.tipoCentrale = tipoCentrale;
        this.nomeCentrale = nomeCentrale;
        this.numeroTel = numeroTelefono;   	
    	
    }
    

    public void aggiornaSMSFragment(String nome, String numero, int tipo){

    	FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("lista_sms");
    	// The parameters are ignored; the rebuild uses the current fields and only happens while
    	// "lista_sms" is registered.
    	if (fragment != null) onSMSSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel);
   	    	
    }
        
    public void aggiornListaSMS() {
    	
    	arraySMS.clear();
    	arraySMS.addAll(leggiSMS(numeroTel));
    }
    
    // Gli SMS salvati in "<numero>.sms", il più recente per primo; lista vuota se il file non c'è,
    // e anche se c'è ma non si legge: allora fileSMSIlleggibile è true
    boolean fileSMSIlleggibile = false;
    @SuppressWarnings("unchecked")
    ArrayList<datiSMS> leggiSMS(String numero) {
    	fileSMSIlleggibile = false;
    	try (FileInputStream in = openFileInput(numero + ".sms")) {
    		ObjectInputStream ois = new ObjectInputStream(in);
    		ArrayList<datiSMS> salvati = (ArrayList<datiSMS>) ois.readObject();
    		ois.close();
    		return salvati;
    	} catch (Exception e) {
    		fileSMSIlleggibile = getFileStreamPath(numero + ".sms").exists();
    		return new ArrayList<datiSMS>();
    	}
    }
    
    // Si attiva quando l'utente entra nella lista degli SMS...
    public void aggiornaSMSlist(String nomeImpianto){
    	
    	String numero_cancella="";

    	// For the current system the in-memory list is cleared too. For any other name the number
    	// comes from listaConnessioni, and a failed lookup is ignored.
    	if (nomeImpianto.equalsIgnoreCase(this.nomeCentrale)) {
    		arraySMS.clear();
    		mostra =false;
    		numero_cancella=numeroTel;
    	} else {
    		
    		try {
    			numero_cancella = listaConnessioni.get(nomeImpianto).getNumeroConnessione();
    		} catch (Exception e) {
    			
    		}
    	}
    	
    	String[] listaFile;
    	listaFile= context.fileList();
    	// Esammina la lista dei file privati
    	for (int i=0;i<listaFile.length;i++)
    	{
    		// se esiste un file che termina con la stringa ".sms" allora ci sono SMS memorizzati
    		if (listaFile[i].equalsIgnoreCase(numero_cancella+".sms"))
    		{
    			// salva l'array che contiene tutti i messagi ricevuti nel file '.sms'
   				try {
   					// MODE_PRIVATE replaces any existing content of the file.
   					FileOutputStream OutStream = context.openFileOutput(numero_cancella+".sms", Context.MODE_PRIVATE);
   					ObjectOutputStream oos = new ObjectOutputStream(OutStream);
   					oos.writeObject(arraySMS); 					
   					oos.close();

   				} catch (Exception ex) {
   					System.out.println("Errore nel settagio dell'outputStream"+ex);
   				}

    			// The file is deleted right after being written, so after this method no ".sms"
    			// file is left for that number.
    			File cancella = context.getFileStreamPath(numero_cancella+".sms");
   				cancella.delete();
    		}
    	}
    	
    }
     
    // Avvia il timer di sicurezza se non è già attivo
    public void AzzeraConteggioSicurezza(){
    	
    	// Starts the timer only if none is running. A call while it runs does nothing and does not
    	// reset conteggioTempoSicurezza.
    	if (timerAvanzaTempoSicurezza == null) {

    		timerAvanzaTempoSicurezza = new Timer();
    		conteggioTempoSicurezza = 0;
    		// No initial delay and a 1000 ms period, so the first tick comes at once.
    		timerAvanzaTempoSicurezza.schedule(new TaskIncrementoOgniSecondoSicurezza(), 0, 1000);  
    		    		
    	}
    }        
        
        
    class TaskIncrementoOgniSecondoSicurezza extends TimerTask {

        public void run() {
        	
        	conteggioTempoSicurezza++;
        	System.out.println("Tempo trascorso sicurezza: "+conteggioTempoSicurezza);
        	
        	// The first tick is at 0 s, so tick 301, at about 300 s, is the first to pass this
        	// check.
        	if (conteggioTempoSicurezza > 300 ){ // 5 minuti
        		conteggioTempoSicurezza = 0;
            	// A cancelled Timer cannot be scheduled again, so the field is set to null and the
            	// next AzzeraConteggioSicurezza builds a new one.
            	this.cancel();
        		timerAvanzaTempoSicurezza.cancel();
        		timerAvanzaTempoSicurezza = null;
        		
        		// This runs on the Timer's background thread, not the UI thread. Each setCodice is
        		// wrapped separately because any fragment may never have been created and still be
        		// null.
        		codiceUtente = "";
        		
                // aggiorna i fragment su cui è presente il codice
        		
        		try	{ statoFragment.setCodice(""); }
        			catch (Exception e) {}
        		try	{ zoneFragment.setCodice("");}
    				catch (Exception e) {}
        		try	{ usciteFragment.setCodice("");}
    				catch (Exception e) {}
        		try	{ SmsFragment.setCodice("");}
    				catch (Exception e) {}
    			try	{ settingsFragment.setCodice(""); } 
					catch (Exception e){ }
    	    }		        	        	
        }
        
	}
   	

    public void onStatoSelected(int tipoCent, String nomeCent, String codice, String numeroTelefono) {
    	
    	tipoCentrale= tipoCent;
    	nomeCentrale = nomeCent;
    	codiceUtente = codice;
    	numeroTel = numeroTelefono;
	    
	    // Reload from file so the list passed to the new fragment matches what is saved.
	    caricaConnessioni();
	    
        // Type 4 uses the Pratika status screen under the tag "Stato_Pratika"; every other type
        // uses "Stato".
        if (tipoCentrale == 4) {
		    // visualizza lo stato dell'impianto
            // Crea il fragment da utilizzare
            statoFragmentPratika = new Fragment_Stato_Pratika();
            
            // Metti nel fragment i dati del set selezionato (se presente)
            /////////////////////////////////////////////////////////////////////////////////////////
            Bundle args = new Bundle();
            args.putInt("tipo", tipoCentrale);
            args.putString("nome", nomeCentrale);
            args.putString("codice",  codiceUtente);
            args.putString("numero", numeroTel);
            // mostraAttesa passes the current value of mostra: sendSMS sets it, a reply or
            // aggiornaSMSlist clears it.
            args.putBoolean("mostraAttesa", mostra);
            statoFragmentPratika.setArguments(args);
            /////////////////////////////////////////////////////////////////////////////////////////                
         try {    	
            // Aggiungi il fragment nel container
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
            transaction.replace(R.id.fragment_container, statoFragmentPratika, "Stato_Pratika").commit();
            statoFragmentPratika.setListaConnessioni(listaConnessioni);
   	 
         } catch (Exception e) {
         
         }
        } else {
            // Crea il fragment da utilizzare
            statoFragment = new Fragment_Stato();
            
            // Metti nel fragment i dati del set selezionato (se presente)
            /////////////////////////////////////////////////////////////////////////////////////////
            Bundle args = new Bundle();
            args.putInt("tipo", tipoCentrale);
            args.putString("nome", nomeCentrale);
            // The parameters hold the same values just copied into the fields.
            args.putString("codice",  codice);
            args.putString("numero", numeroTelefono);
            args.putBoolean("mostraAttesa", mostra);
            statoFragment.setArguments(args);
            /////////////////////////////////////////////////////////////////////////////////////////                
         try {    	
            // Aggiungi il fragment nel container
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
            transaction.replace(R.id.fragment_container, statoFragment, "Stato").commit();
            statoFragment.setListaConnessioni(listaConnessioni);
   	 
         } catch (Exception e) {
         
         }
        }

    }
    
    
    public void onZoneSelected(int tipoCent, String nomeCent, String codice, String numeroTelefono) {
	    // visualizza le Aree (Zone)
	    // Crea il fragment da utilizzare
    	tipoCentrale= tipoCent;
    	nomeCentrale = nomeCent;
    	codiceUtente = codice;
    	numeroTel = numeroTelefono;
    	
    	zoneFragment = new Fragment_Zone();    	
	    // Metti nel fragment i dati del set selezionato (se presente)
	    /////////////////////////////////////////////////////////////////////////////////////////
	    Bundle args = new Bundle();
	    args.putInt("tipo", tipoCentrale);
	    args.putString("nome", nomeCentrale);
	    args.putString("codice", codice);
	    args.putString("numero", numeroTelefono);
	    args.putBoolean("mostraAttesa", mostra);
	    // The reload happens before the fragment gets its arguments and the connection list.
	    caricaConnessioni();
	    zoneFragment.setArguments(args);
	    /////////////////////////////////////////////////////////////////////////////////////////		
	    
	    // Aggiungi il fragment nel container
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	   
	    transaction.replace(R.id.fragment_container, zoneFragment,"zone").commit();
	    zoneFragment.setListaConnessioni(listaConnessioni);
	}	
	
    public void onUsciteSelected(int tipoCent, String nomeCent, String codice, String numeroTelefono) {
	    // visualizza le Uscite
	    // Crea il fragment da utilizzare
    	
    	tipoCentrale= tipoCent;
    	nomeCentrale = nomeCent;
    	codiceUtente = codice;
    	numeroTel = numeroTelefono;
    	
	    usciteFragment = new Fragment_Uscite();
	    
	    // Metti nel fragment i dati del set selezionato (se presente)
	    /////////////////////////////////////////////////////////////////////////////////////////
	    Bundle args = new Bundle();
	    args.putInt("tipo", tipoCentrale);
	    args.putString("nome", nomeCentrale);
	    args.putString("codice", codice);
	    args.putString("numero", numeroTelefono);
	    args.putBoolean("mostraAttesa", mostra);
	    caricaConnessioni();
	    usciteFragment.setArguments(args);
	    /////////////////////////////////////////////////////////////////////////////////////////		
	    
	    // Aggiungi il fragment nel container
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	   
	    transaction.replace(R.id.fragment_container, usciteFragment,"uscite").commit();
	    usciteFragment.setListaConnessioni(listaConnessioni);
	 }    	
	

	public void onSMSSelected(int tipoCent, String nomeCent, String codice, String numeroTelefono) {
	    // visualizza la lista di SMS
	    // Crea il fragment da utilizzare

    	tipoCentrale= tipoCent;
    	nomeCentrale = nomeCent;
    	codiceUtente = codice;
    	numeroTel = numeroTelefono;
    	
	    SmsFragment = new Fragment_SMS();
	    
	    // Metti nel fragment i dati del set selezionato (se presente)
	    /////////////////////////////////////////////////////////////////////////////////////////
	    Bundle args = new Bundle();
	    args.putInt("tipo", tipoCentrale);
	    args.putString("nome", nomeCentrale);
	    args.putString("codice", codice);
	    args.putString("numero", numeroTelefono);
	    args.putBoolean("mostraAttesa", mostra);
	    // Aggiunge l'array list degli SMS da mostrare
	    aggiornListaSMS(); // riletta dal file dell'impianto in uso
	    args.putSerializable("lista_sms", arraySMS);
	    SmsFragment.setArguments(args);
	    /////////////////////////////////////////////////////////////////////////////////////////		
	    
	    // Aggiungi il fragment nel container
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	   
	    transaction.replace(R.id.fragment_container, SmsFragment,"lista_sms").commit();
	 }	

	@Override
	public void onSettingsSelected(int tipoCentrale, String nomeCentrale, String codice, String numeroTelefono) {
	    // lancia la creazione di un nuovo fragment impostazioni
	    settingsFragment = new Fragment_Settings();
	    
	    // Metti nel fragment i dati del set selezionato (se presente)
	    /////////////////////////////////////////////////////////////////////////////////////////	    
	    Bundle args = new Bundle();
	    args.putString("codice", codice);
	    args.putString("nome", nomeCentrale);
	    args.putInt("tipo", tipoCentrale);
	    args.putString("numero", numeroTelefono);
	    args.putBoolean("mostraAttesa", mostra);
	    settingsFragment.setArguments(args);
	    /////////////////////////////////////////////////////////////////////////////////////////	    
	    
	    // Aggiungi il fragment nel container
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	   
	    transaction.replace(R.id.fragment_container, settingsFragment, "settings").commit();
	
    }

	// Manda il comando al sistema di Allarme
	public void sendSMS(String phoneNumber, String message, String codice) {
		this.codiceUtente= codice;
		// Counts the attempt even if no SMS app is found below.
		this.SMSinviati ++; 
		// in attesa della risposta della centrale
		mostra = true;
		composeSMSMessage(phoneNumber, message);
	}
	
	// Apre l'app SMS con il numero e il testo del messaggio già compilati
	public void composeSMSMessage(String phoneNumber, String message) {
	    Intent intent = new Intent(Intent.ACTION_SENDTO);
	        
	    // The "smsto:" scheme with ACTION_SENDTO limits the choice to messaging apps.
	    String  num = "smsto:" + phoneNumber;
		intent.setData(Uri.parse(num));
	    intent.putExtra("sms_body", message);
	    
	    // If no app handles the intent, nothing happens and nothing is reported. The message is
	    // only prefilled; the user must send it.
	    if (intent.resolveActivity(getPackageManager()) != null) {
	        startActivity(intent);
	    }
	}	    
    
    protected void onResume() {
 
        // Flags are set before super.onResume() so they are already current during the fragment
        // rebuild below.
        mainActivityIsOpen = true;
        mainActivityIsBackground = false;
        super.onResume();
        aggiornaFragment();
    }
    
    void aggiornaFragment() {
        // Aggiorna il fragment qualora fosse attivo IN FOREGROUND
        /////////////////////////////////////////////////////////////////////////////////////////
        FragmentManager fm = getSupportFragmentManager();
        // Each resume rebuilds the visible screen with a new fragment from the fields above. Tags
        // are checked in the order zone, lista_sms, settings, uscite. Anything else, including
        // "Stato_Pratika", goes to onStatoSelected, which chooses the fragment by tipoCentrale.
        Fragment fragment = fm.findFragmentByTag("zone");
	    if (fragment != null) // zone
	    	{ onZoneSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel); }
	    else {
	        FragmentManager fm1 = getSupportFragmentManager();
	        fragment = fm1.findFragmentByTag("lista_sms");
            if (fragment != null) //lista_sms
            	{ onSMSSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel); }
            
          	else {
          		
              FragmentManager fm2 = getSupportFragmentManager();
              fragment = fm2.findFragmentByTag("settings");
              if (fragment != null) //settings
            	  { onSettingsSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel); }
              else {

                  FragmentManager fm3 = getSupportFragmentManager();
            	  fragment = fm3.findFragmentByTag("uscite");
                  if (fragment != null) // uscite
                  	{ onUsciteSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel); }
                  else // stato
                    { onStatoSelected(tipoCentrale, nomeCentrale, codiceUtente, numeroTel); }
             }
           }
    	}
    }
    
    protected void onPause() {
        
        // While paused the activity counts as background, not open. onDestroy clears both flags.
        mainActivityIsOpen = false;
        mainActivityIsBackground = true;
        super.onPause();
    }

        
    protected void onDestroy() {
    	        
        mainActivityIsOpen = false;
        mainActivityIsBackground = false;
        unregisterReceiver(intentReceiver);
        if (timerAvanzaTempoSicurezza != null) timerAvanzaTempoSicurezza.cancel();

        super.onDestroy();
    }

    
}
