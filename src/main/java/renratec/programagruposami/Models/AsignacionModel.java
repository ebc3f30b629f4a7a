/*
 * Mutable holder for one assignment record: six text values (Compania, Siniestro, Poblacion,
 * Direccion, Asignacion, Estado) and the int IdParte. The constructor fills every field at once,
 * and each getter or setter reads or replaces one field. Nothing is checked, converted or derived,
 * so whatever the caller passes, null included, is returned unchanged.
 */
package renratec.programagruposami.Models;

public class AsignacionModel {

    private String Compania;
    private String Siniestro;
    private String Poblacion;
    private String Direccion;
    private String Asignacion;
    private String Estado;
    /**
     * Kept as a primitive int, so it can never be null; it is the only numeric field here.
     */
    private int IdParte;

    /**
     * Copies all seven arguments in order with no checks, so a null or empty string stays stored
     * as given. Unlike the other models, this class has only this constructor, so every field is
     * set from the start.
     */
    public AsignacionModel(String compania, String siniestro, String poblacion, String direccion, String asignacion, String estado, int idParte) {
        Compania = compania;
        Siniestro = siniestro;
        Poblacion = poblacion;
        Direccion = direccion;
        Asignacion = asignacion;
        Estado = estado;
        IdParte = idParte;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public String getCompania() {
        return Compania;
    }

    public void setCompania(String compania) {
        Compania = compania;
    }

    public String getSiniestro() {
        return Siniestro;
    }

    public void setSiniestro(String siniestro) {
        Siniestro = siniestro;
    }

    public String getPoblacion() {
        return Poblacion;
    }

    public void setPoblacion(String poblacion) {
        Poblacion = poblacion;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getAsignacion() {
        return Asignacion;
    }

    public void setAsignacion(String asignacion) {
        Asignacion = asignacion;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }
}
