/*
 * Immutable contact row of a client: its id, type, value and whether it is the principal one, all
 * fixed by the constructor. DetallesTest reads table rows through getValor and isPrincipal.
 */
package renratec.programagruposami.Models;

public class ContactosModel {

    private int IdContacto;
    private String Tipo;
    private String Valor;
    private boolean Principal;

    public ContactosModel(int idContacto, String tipo, String valor, boolean principal) {
        IdContacto = idContacto;
        Tipo = tipo;
        Valor = valor;
        Principal = principal;
    }

    public int getIdContacto() {
        return IdContacto;
    }

    public String getTipo() {
        return Tipo;
    }

    public String getValor() {
        return Valor;
    }

    public boolean isPrincipal() {
        return Principal;
    }
}
