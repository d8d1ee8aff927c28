/*
 * Mutable holder for one connection: a name and number, an int type, preferred and in-use flags,
 * and three maps of area names, area enablement and output names. Every field has a plain setter
 * and getter. The maps are kept and returned by reference, so changes made through either side are
 * shared.
 */
package solbezo.RemoteSecurity;

import java.util.LinkedHashMap;

public class DatiConnessione 
{

	private String nomeConnessione;
	private String numeroConnessione;
	private int tipoCentrale;
	private boolean preferita;
	private boolean InUso;
	
	/**
	 * LinkedHashMap iterates keys in the order they were first inserted.
	 */
	private LinkedHashMap <String,String> nomiAree;
	private LinkedHashMap <String,Boolean> AreeAbilitate;
	private LinkedHashMap <String,String> nomiUscite;
	
	//costruttore
	public DatiConnessione()
	{
		// Defaults are empty strings, zero, false and empty maps, so getters return no null until
		// a setter stores one.
		this.nomeConnessione="";
		this.numeroConnessione="";
		this.tipoCentrale=0;
		this.preferita=false;
		this.InUso=false;
		this.nomiAree=new LinkedHashMap<String,String>();
		this.AreeAbilitate=new LinkedHashMap<String,Boolean>();
		this.nomiUscite=new LinkedHashMap<String,String>();
	}

	public void setNumeroConnessione(String numero)
	{
		this.numeroConnessione=numero;
	}
	
	public String getNumeroConnessione()
	{
		return this.numeroConnessione;
	}
	
	public void setNomeConnessione(String nome)
	{
		this.nomeConnessione=nome;
	}
	
	public String getNomeConnessione()
	{
		return this.nomeConnessione;
	}
	
	/**
	 * The connection-type accessors read and write the tipoCentrale field.
	 */
	public void setTipoConnessione(int tipo)
	{
		this.tipoCentrale=tipo;
		
	}
	
	public int getTipoConnessione()
	{
		return this.tipoCentrale;
	}

	public void setConnessionePreferita(boolean stato)
	{
		this.preferita=stato;
		
	}
	
	public boolean getConnessionePreferita()
	{
		return this.preferita;
	}
	
	public void setConnessioneInUso(boolean stato)
	{
		this.InUso=stato;
		
	}
	
	public boolean getConnessioneInUso()
	{
		return this.InUso;
	}
	
	public void setNomiAree(LinkedHashMap<String,String> nomi)
	{
		this.nomiAree=nomi;
		
	}
	
	public LinkedHashMap<String,String> getNomiAree()
	{
		return this.nomiAree;
	}

	public void setAreeAbilitate(LinkedHashMap<String,Boolean> abilitate)
	{
		this.AreeAbilitate=abilitate;
		
	}
	
	public LinkedHashMap<String,Boolean> getAreeAbilitate()
	{
		return this.AreeAbilitate;
	}

	public void setNomiUscite(LinkedHashMap<String,String> nomi)
	{
		this.nomiUscite=nomi;
		
	}
	
	public LinkedHashMap<String,String> getNomiUscite()
	{
		return this.nomiUscite;
	}

	
}
