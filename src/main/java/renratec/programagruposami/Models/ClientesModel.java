/*
 * Holds a client's Nombre, Apellidos and RazonSocial, set one at a time through setters after the
 * empty constructor. Each field stays null until its setter is called.
 */
package renratec.programagruposami.Models;

public class ClientesModel {

    private String Nombre;
    private String Apellidos;
    private String RazonSocial;

    public ClientesModel() {
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getApellidos() {
        return Apellidos;
    }

    public void setApellidos(String apellidos) {
        Apellidos = apellidos;
    }

    public String getRazonSocial() {
        return RazonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        RazonSocial = razonSocial;
    }
}
