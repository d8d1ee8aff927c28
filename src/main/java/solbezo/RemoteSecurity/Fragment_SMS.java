package solbezo.RemoteSecurity;

import Event.ActionEvent;
import Event.ActionListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Shows the SMS list of one installation, with a deletion mode to select messages and remove them
 * from the list and from its ".sms" file.
 */
public class Fragment_SMS extends Fragment implements ActionListener{

	//dati evento
	private ListView listEvento;
	//dati centrale
	int tipoCentrale=0;
	String nomeCentrale="";
	String codiceUtente="";
	String numeroTel="";
	boolean mostra=false;
	ArrayList <datiSMS> listaSMS;
	MyCustomRowSMS customAd;
	Context cont;
	private ActionListener listener;
	/**
	 * True while "select all" is on; every path out of that state must also reset the checkbox
	 * image.
	 */
	boolean tutti=false;
	private ImageView imageCheck;
	private Drawable check;
	private Button elimina;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Arguments are required, since a missing bundle throws here. "lista_sms" must be non-null
		// because onCreateView calls size() on it.
		Bundle b = this.getArguments();
		tipoCentrale=b.getInt("tipo");
		nomeCentrale=b.getString("nome");
		codiceUtente=b.getString("codice");
		mostra=b.getBoolean("mostraAttesa");
		listaSMS=(ArrayList<datiSMS>)b.getSerializable("lista_sms");
		numeroTel=b.getString("numero");
		//listener per la gestione degli eventi
		listener=this;
	}

	/**
	 * Replaces the code passed to every later callback.
	 */
	public void setCodice(String codice)
	{
		this.codiceUtente=codice;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		final View v = inflater.inflate(R.layout.lista_sms, container, false);
		
		final Button buttonZone=(Button)v.findViewById(R.id.button_zone);
		final Button buttonStato=(Button)v.findViewById(R.id.button_stato);
		final Button buttonUscite=(Button)v.findViewById(R.id.button_uscite);
		final Button buttonSettings=(Button)v.findViewById(R.id.button_setting);
		final TableRow attesa=(TableRow)v.findViewById(R.id.attesa);
		attesa.setVisibility(View.GONE);
		final TextView as_attesa=(TextView)v.findViewById(R.id.as_attesa);
		as_attesa.setVisibility(View.GONE);
		final TableRow rowTop= (TableRow)v.findViewById(R.id.rowTop);
		final TableRow rowBottom= (TableRow)v.findViewById(R.id.rigaButtonGestioneConnessioni);
		TableRow row=(TableRow)v.findViewById(R.id.titoloFragment);
		final TableRow scelta=(TableRow)v.findViewById(R.id.scelta);
		scelta.setVisibility(View.GONE);
		final Button annulla=(Button)v.findViewById(R.id.buttonAnnulla);
		elimina=(Button)v.findViewById(R.id.buttonElimina);
		final TableRow selezionaTutto=(TableRow)v.findViewById(R.id.selezionaTutto);
		selezionaTutto.setVisibility(View.GONE);
			
		//pulsante per passare all'eliminazione degli sms
		final ImageView cancella=(ImageView)v.findViewById(R.id.cancellaSMS);
		final ImageView spazio=(ImageView)v.findViewById(R.id.imageSpazio);
			
		//dichiaro la checkbox
		imageCheck=(ImageView)v.findViewById(R.id.imageCheck);
			
		//testView impostatutti
		final TextView impostaTutti=(TextView)v.findViewById(R.id.impostaTutti);
		
		// Application context, kept for the adapter and file access beyond this view.
		cont=super.getActivity().getApplicationContext();
		listEvento=(ListView)v.findViewById(R.id.listEvento);
	
	
		//adapter con la lista degli SMS
		customAd=new MyCustomRowSMS(cont,listaSMS,false,false);
		// Without this, row selections never reach actionPerformed and elimina stays disabled.
		customAd.addActionListener(listener);
		listEvento.setAdapter(customAd);
			
		final TextView titolo=(TextView)v.findViewById(R.id.titolo);
		titolo.setText("Impianto "+nomeCentrale);
		
		final TextView nomeTitolo=(TextView)v.findViewById(R.id.nomeTitolo);
		
		if(mostra==true)
		{
			//rendo visibile la scritta in attesa di ricevere informazioni
			attesa.setVisibility(View.VISIBLE);
			attesa.setSelected(true);
			as_attesa.setVisibility(View.VISIBLE);
		}

		// Type 4 hides the zone and output buttons, and every other type shows them.
		if(tipoCentrale==4)
		{
			buttonZone.setVisibility(View.GONE);
			buttonUscite.setVisibility(View.GONE);	
		}
		else
		{
			buttonZone.setVisibility(View.VISIBLE);
			buttonUscite.setVisibility(View.VISIBLE);
		}

		//rendo visibile il cestino solo se ci sono SMS
		if(listaSMS.size()>0)
		{
			cancella.setVisibility(View.VISIBLE);
			spazio.setVisibility(View.VISIBLE);
		}
		else
		{
			cancella.setVisibility(View.GONE);
			spazio.setVisibility(View.GONE);
		}		
		
		//listeners
		titolo.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					boolean result = false;
			    	int eventaction = event.getAction(); 
			              
			        switch (eventaction) 
			        { 
			        	// Returning true on DOWN is what makes the view deliver the matching UP.
			        	// Text stays black while pressed and goes white on release.
			        	case MotionEvent.ACTION_DOWN:
			        		//cambio colore al testo
			        		titolo.setTextColor(Color.BLACK);
			        		result = true; 
			        		break; 
			        	case MotionEvent.ACTION_UP:
			        		titolo.setTextColor(Color.WHITE);	
			        		// Tapping the title does the same as the Stato button.
			        		mCallback.onStatoSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);
		                	result = true; 
			        		break;
			        }
			        
			        return result;           
	            }
			});
			
		
			
			buttonStato.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					boolean result = false;
			    	int eventaction = event.getAction(); 
			              
			        switch (eventaction) 
			        { 
			        	case MotionEvent.ACTION_DOWN:
			        		//cambio colore al testo
			        		buttonStato.setTextColor(Color.BLACK);
			        		result = true; 
			        		break; 
			        	case MotionEvent.ACTION_UP:
			        		buttonStato.setTextColor(Color.WHITE);
			        		//chiama il solito metodo per avviare il listener
			        		mCallback.onStatoSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);
		                	result = true; 
			        		break;
			        }
			        
			        return result;           
	            }
			});
			
			buttonZone.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					boolean result = false;
			    	int eventaction = event.getAction(); 
			              
			        switch (eventaction) 
			        { 
			        	case MotionEvent.ACTION_DOWN:
			        		//cambio colore al testo
			        		buttonZone.setTextColor(Color.BLACK);
			        		result = true; 
			        		break; 
			        	case MotionEvent.ACTION_UP:
			        		buttonZone.setTextColor(Color.WHITE);
			        		//chiama il solito metodo per avviare il listener
			        		mCallback.onZoneSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);
		                	result = true; 
			        		break;
			        }
			        
			        return result;           
	            }
			});
			
			buttonUscite.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					boolean result = false;
			    	int eventaction = event.getAction(); 
			              
			        switch (eventaction) 
			        { 
			        	case MotionEvent.ACTION_DOWN:
			        		//cambio colore al testo
			        		buttonUscite.setTextColor(Color.BLACK);
			        		result = true; 
			        		break; 
			        	case MotionEvent.ACTION_UP:
			        		buttonUscite.setTextColor(Color.WHITE);
			        		//chiama il solito metodo per avviare il listener
			        		mCallback.onUsciteSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);
		                	result = true; 
			        		break;
			        }
			        
			        return result;           
	            }
			});
		
			buttonSettings.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					boolean result = false;
			    	int eventaction = event.getAction(); 
			              
			        switch (eventaction) 
			        { 
			        	case MotionEvent.ACTION_DOWN:
			        		//cambio colore al testo
			        		buttonSettings.setTextColor(Color.BLACK);
			        		result = true; 
			        		break; 
			        	case MotionEvent.ACTION_UP:
			        		buttonSettings.setTextColor(Color.WHITE);
			        		//chiama il solito metodo per avviare il listener
			        		mCallback.onSettingsSelected(tipoCentrale,nomeCentrale,codiceUtente,numeroTel);
		                	result = true; 
			        		break;
			        }
			        
			        return result;           
	            }
			});
			
			//preparo la checkbox
			check=inflater.getContext().getResources().getDrawable(R.drawable.check);
			final Drawable check_sel=inflater.getContext().getResources().getDrawable(R.drawable.check_sel);
			
			// The adapter is rebuilt rather than updated. In deletion mode the first flag is true
			// and the second follows tutti. This handler and impostaTutti's must stay identical.
			imageCheck.setOnClickListener(new OnClickListener() 
			{	
					@Override
					public void onClick(View v) 
					{
						//ok clicca su checkbox
						if(tutti==false)
						{
							tutti=true;
							imageCheck.setImageDrawable(check_sel);
							elimina.setTextColor(Color.WHITE);
							elimina.setEnabled(true);
							customAd=new MyCustomRowSMS(cont,listaSMS,true,true);
							customAd.addActionListener(listener);
							listEvento.setAdapter(customAd);
							
						}
						else
						{
							tutti=false;
							imageCheck.setImageDrawable(check);
							//non abilito il pulsante
							elimina.setEnabled(false);
							elimina.setTextColor(Color.GRAY);
							customAd=new MyCustomRowSMS(cont,listaSMS,true,false);
							customAd.addActionListener(listener);
							listEvento.setAdapter(customAd);	
						}
					}
			});
			
			// Same toggle as tapping the checkbox image, so the label and the image behave alike.
			impostaTutti.setOnClickListener(new OnClickListener() 
			{	
					@Override
					public void onClick(View v) 
					{
						//ok clicca su checkbox
						if(tutti==false)
						{
							tutti=true;
							imageCheck.setImageDrawable(check_sel);
							elimina.setTextColor(Color.WHITE);
							elimina.setEnabled(true);
							customAd=new MyCustomRowSMS(cont,listaSMS,true,true);
							customAd.addActionListener(listener);
							listEvento.setAdapter(customAd);
							
						}
						else
						{
							tutti=false;
							imageCheck.setImageDrawable(check);
							//non abilito il pulsante
							elimina.setEnabled(false);
							elimina.setTextColor(Color.GRAY);
							customAd=new MyCustomRowSMS(cont,listaSMS,true,false);
							customAd.addActionListener(listener);
							listEvento.setAdapter(customAd);	
						}
					}
			});
		
			// Enters deletion mode with nothing selected, so elimina starts disabled and grey.
			cancella.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					tutti=false;
					
					String titolostr= "Eliminazione SMS - Impianto " +nomeCentrale;
					nomeTitolo.setText(titolostr);
					//nascondo la possibilità di cancellare
					cancella.setVisibility(View.GONE);
					spazio.setVisibility(View.GONE);
					//nascondo la prima riga e la possibilità di usare i pulsanti
					rowTop.setVisibility(View.GONE);
					rowBottom.setVisibility(View.GONE);
					//mostro la riga dei pulsanti Annulla ed Elimina
					scelta.setVisibility(View.VISIBLE);
					//rendo visibile la possibilità di selezionare o deselezionare tutto
					selezionaTutto.setVisibility(View.VISIBLE);
					
					//non abilito il pulsante
					elimina.setEnabled(false);
					elimina.setTextColor(Color.GRAY);
					//cambio adapter
					customAd=new MyCustomRowSMS(cont,listaSMS,true,false);
					customAd.addActionListener(listener);
					listEvento.setAdapter(customAd);
					
				}
			});
			
			
			// Back to normal mode: the adapter is rebuilt with both flags false, which drops any
			// selection.
			annulla.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					//mostro nuovamente la riga dei TextView e la possibilità di usare i pulsanti
					rowTop.setVisibility(View.VISIBLE);
					rowBottom.setVisibility(View.VISIBLE);
					//nascondo la riga dei pulsanti Annulla ed Elimina
					scelta.setVisibility(View.GONE);
					//nascondo la possibilità di selezionare o deselezionare tutto
					selezionaTutto.setVisibility(View.GONE);
					//mostro la possibilità di cancellare
					cancella.setVisibility(View.VISIBLE);		
					//metto a false
					tutti=false;
					imageCheck.setImageDrawable(check);
					
					//modifico il titolo
					String titolostr= "SMS ricevuti";
					nomeTitolo.setText(titolostr);
					
					//cambio adapter
					customAd=new MyCustomRowSMS(cont,listaSMS,false,false);
					customAd.addActionListener(listener);
					listEvento.setAdapter(customAd);
									
				}
			});
					
			elimina.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					 //vado a cancellare eventuali voci selezionate all'interno della lista
					 ArrayList <datiSMS> listaSMS=Fragment_SMS.this.listaSMS;
					 
					 
					 //cancello tutto
					 if(tutti==true)
					 {
						 listaSMS.clear();
						 //resetto il flag tutti
						 tutti=false;
					 }
					 else
					 {
						 //vado a ritroso
						 for(int i=customAd.getCount()-1;i>=0;i--)
						 {
							 boolean scelta=customAd.getSelezioni(i);
							 if(scelta==true)
							 {
								 //cancello dall'array
								 listaSMS.remove(i);
				        	 
							 }
						 }
					 }
					 
					 //vado a cercare il file con i sms della centrale, se c'è
					 String [] listaFile=cont.fileList();
					 for(int i=0;i<listaFile.length;i++)
					 {
						 if(listaFile[i].equalsIgnoreCase(numeroTel+".sms"))
						 {
							 //ho trovato il file quindi lo riscrivo con la lista aggiornata
							 FileOutputStream OutStream=null;
							 try
							 {
								 //apro il file in sola scrittura sostituendolo con il precedente
								 OutStream=cont.openFileOutput(numeroTel+".sms", Context.MODE_PRIVATE);
								 ObjectOutputStream oos = new ObjectOutputStream(OutStream);
								 oos.writeObject(listaSMS);
								 oos.close(); 
							}
							catch(IOException e) 
							{} 
							catch(Exception d) 
							{}
							
						}
					}
					
					//avviso l'activity per ricaricare il fragment corrente
					mCallback.aggiornaSMSFragment(nomeCentrale,numeroTel,tipoCentrale);
				
				}
			});
			
			return v;

		}
	
		//interfaccia
		OnButtonSelectedListener mCallback;
	
		/**
		 * Host activities must implement this, and onAttach enforces it. aggiornaSMSFragment takes
		 * its arguments in a different order.
		 */
		public interface OnButtonSelectedListener 
		{
			public void aggiornaSMSFragment(String nome,String numero,int tipo);
			public void onStatoSelected(int tipo,String nomeCentrale,String codice,String numero);
			
			public void onZoneSelected(int tipo,String nomeCentrale,String codice,String numero);
		
			public void onUsciteSelected(int tipo,String nomeCentrale,String codice,String numero);
			
			public void onSettingsSelected(int tipo,String nomeCentrale,String codice,String numero);
		}

		@Override
		public void onAttach(Activity activity) 
		{
			super.onAttach(activity);
			
			try 
			{
				// Set before any view listener can fire, since onAttach precedes onCreateView.
				mCallback = (OnButtonSelectedListener) activity;
			} 
			catch (ClassCastException e) 
			{
				throw new ClassCastException(activity.toString()
						+ " must implement OnButtonSelectedListener");
			}
			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("EVENTO "+e.getActionCommand());
			// "Selezionato" enables elimina at once. Other commands besides the two handled here
			// are ignored.
			if(e.getActionCommand().equalsIgnoreCase("Selezionato") )
			{
				elimina.setTextColor(Color.WHITE);
				elimina.setEnabled(true);
			}
			else if(e.getActionCommand().equalsIgnoreCase("Deselezionato"))
			{
				// Deselecting any row ends "select all". elimina stays enabled only if some row is
				// still selected.
				tutti=false;
				imageCheck.setImageDrawable(check);
				
				
				//se non ci sono SMS selezionati disabilito il pulsante elimina
				//vado a vedere se ne ho selezionato almeno uno
				boolean esiste=false;
				for(int i=0;i<customAd.getCount();i++)
				{
					boolean valore=customAd.getSelezioni(i);
					if(valore==true)
					{
						//trovato un SMS selezionato
						esiste=true;
						break;
					}
				}
				if(esiste==false)
				{
					elimina.setEnabled(false);
					elimina.setTextColor(Color.GRAY);
				}
				else
				{
					elimina.setEnabled(true);
					elimina.setTextColor(Color.WHITE);
				}
				
			
			}
			
		}
		
}
