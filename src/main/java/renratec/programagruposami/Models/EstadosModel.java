/*
 * Mutable holder for one state entry: its own id, the related IdParte, IdEncargo and IdTrabajador,
 * a java.sql.Date and the state text. Three constructors fill different subsets of fields, and
 * getters and setters read or replace single fields with no checks.
 */
package renratec.programagruposami.Models;

import java.sql.Date;

public class EstadosModel {

    private int IdEstado;
    private int IdParte;
    private int IdEncargo;
    private int IdTrabajador;
    private Date Fecha;
    private String Estado;

    /**
     * Full form that sets all six fields; none of them are validated.
     */
    public EstadosModel(int idEstado, int idParte, int idEncargo, int idTrabajador, Date fecha, String estado) {
        IdEstado = idEstado;
        IdParte = idParte;
        IdEncargo = idEncargo;
        IdTrabajador = idTrabajador;
        Fecha = fecha;
        Estado = estado;
    }

    /**
     * Sets only the id and the text. The other three ints stay 0 and Fecha stays null, so new
     * EstadosModel(3, "Medir") reports getFecha() == null and getIdParte() == 0.
     */
    public EstadosModel(int idEstado, String estado) {
        IdEstado = idEstado;
        Estado = estado;
    }

    /**
     * Sets only the date and the text. Every int id stays 0, so an id of 0 can mean either that it
     * was never set or that it really is 0.
     */
    public EstadosModel(Date fecha, String estado) {
        Fecha = fecha;
        Estado = estado;
    }

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public int getIdEncargo() {
        return IdEncargo;
    }

    public void setIdEncargo(int idEncargo) {
        IdEncargo = idEncargo;
    }

    public int getIdTrabajador() {
        return IdTrabajador;
    }

    public void setIdTrabajador(int idTrabajador) {
        IdTrabajador = idTrabajador;
    }

    public Date getFecha() {
        return Fecha;
    }

    public void setFecha(Date fecha) {
        Fecha = fecha;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }
}
