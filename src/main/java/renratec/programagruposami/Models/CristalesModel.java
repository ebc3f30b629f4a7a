/*
 * Immutable pair of a cristal's id and its Rotura text, set once by the constructor.
 */
package renratec.programagruposami.Models;

public class CristalesModel {

    private int IdCristal;
    private String Rotura;

    public CristalesModel(int idCristal, String rotura) {
        IdCristal = idCristal;
        Rotura = rotura;
    }

    public int getIdCristal() {
        return IdCristal;
    }

    public String getRotura() {
        return Rotura;
    }
}
