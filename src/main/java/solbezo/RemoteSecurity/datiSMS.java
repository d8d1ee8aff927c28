/*
 * Holds one received SMS as four strings; being Serializable lets SMSReceiver save a list of them,
 * newest first, into the file named after the sender's number.
 */
package solbezo.RemoteSecurity;

import java.io.Serializable;

public class datiSMS implements Serializable {
    /**
     * Fields start non-null, so a getter returns null only if its setter was given null.
     */
    private String nomeImpianto = "", numeroCentrale = "", testoSMS = "", dataSMS = "";

    public void setTestoSMS(String testo)
    {
        testoSMS = testo;
    }

    public String getTestoSMS() {
        return testoSMS;
    }

    public void setDataSMS(String data)
    {
        dataSMS = data;
    }

    public String getDataSMS() {
        return dataSMS;
    }

    public void setNumeroCentrale(String num)
    {
        numeroCentrale = num;
    }

    public String getNumeroCentrale()
    {
        return numeroCentrale;
    }

    public void setNomeImpianto(String nome) {
        nomeImpianto = nome;
    }

    public String getNomeImpianto() {
        return nomeImpianto;
    }
}
