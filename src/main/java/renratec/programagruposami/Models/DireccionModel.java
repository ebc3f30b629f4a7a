/*
 * Mutable address holder filled through setters after the empty constructor. CodigoPostal is kept
 * as a String, so a code with a leading zero such as 08001 keeps its zero.
 */
package renratec.programagruposami.Models;

public class DireccionModel {

    private String Direccion;
    private String Poblacion;
    private String CodigoPostal;

    public DireccionModel() {
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getPoblacion() {
        return Poblacion;
    }

    public void setPoblacion(String poblacion) {
        Poblacion = poblacion;
    }

    public String getCodigoPostal() {
        return CodigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        CodigoPostal = codigoPostal;
    }
}
