/*
 * Mutable holder for one parte that carries two groups of data: numeric links (IdClientes,
 * IdDireccion, IdAsignacion, IdEstado) and readable text (Nombre, Apellidos, Direccion, Poblacion,
 * Asignacion, Estado). Four constructors fill different subsets, and every field a constructor
 * skips keeps its Java default: 0 for ints, null for strings. Getters and setters read or replace
 * one field each, with no checks or conversions.
 */
package renratec.programagruposami.Models;

public class PartesModel {

    /**
     * Fields are protected rather than private, so subclasses and classes in this package can read
     * and write them directly, bypassing the setters.
     */
    protected int IdParte;
    protected int IdClientes;
    protected int IdDireccion;
    protected int IdAsignacion;
    protected int IdEstado;
    protected String Compania;
    protected String Siniestro;
    protected String Comentario;
    /**
     * FechaAlta holds the date as a String, so no date parsing or format check happens here; it is
     * stored exactly as received.
     */
    protected String FechaAlta;

    /**
     * This second block holds text values for data whose ids sit in the first block, such as
     * Direccion alongside IdDireccion and Estado alongside IdEstado. No constructor sets both
     * forms, so only one of each pair is filled unless a setter is called.
     */
    protected String Nombre;
    protected String Apellidos;
    protected String Direccion;
    protected String Poblacion;
    protected String Asignacion;
    protected String Estado;
    protected int IdEncargo;
    protected String Descripcion;
    /**
     * Descargado is an int rather than a boolean, so any integer value is accepted and stored.
     */
    protected int Descargado;

    /**
     * Sets only Compania and Siniestro. All ids stay 0 and all other strings stay null.
     */
    public PartesModel(String compania, String siniestro) {
        Compania = compania;
        Siniestro = siniestro;

    }

    /**
     * Fills the id-based fields plus Compania, Siniestro and Comentario. Nombre, Direccion,
     * Estado, FechaAlta, Descripcion, IdEncargo and Descargado keep their defaults (null or 0).
     */
    public PartesModel(int idParte, int idClientes, int idDireccion, int idAsignacion, int idEstado, String compania, String siniestro, String comentario) {
        IdParte = idParte;
        IdClientes = idClientes;
        IdDireccion = idDireccion;
        IdAsignacion = idAsignacion;
        IdEstado = idEstado;
        Compania = compania;
        Siniestro = siniestro;
        Comentario = comentario;
    }

    /**
     * Leaves every field at its default, so values must then be supplied through the setters or by
     * direct field access.
     */
    public PartesModel() {
    }

    /**
     * Fills the text-based fields together with IdParte, FechaAlta, IdEncargo, Descripcion and
     * Descargado. IdClientes, IdDireccion, IdAsignacion and IdEstado stay 0.
     */
    public PartesModel(int idParte, String compania, String siniestro, String comentario, String nombre, String apellidos, String direccion, String poblacion, String asignacion, String estado, String fechaAlta, int idEncargo, String descripcion, int descargado) {
        IdParte = idParte;
        Compania = compania;
        Siniestro = siniestro;
        Comentario = comentario;
        Nombre = nombre;
        Apellidos = apellidos;
        Direccion = direccion;
        Poblacion = poblacion;
        Asignacion = asignacion;
        Estado = estado;
        FechaAlta = fechaAlta;
        IdEncargo = idEncargo;
        Descripcion = descripcion;
        Descargado = descargado;
    }


    public int getDescargado() {
        return Descargado;
    }

    public void setDescargado(int descargado) {
        Descargado = descargado;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getFechaAlta() {
        return FechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        FechaAlta = fechaAlta;
    }

    public String getNombre() {
        return Nombre;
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

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getApellidos() {
        return Apellidos;
    }

    public void setApellidos(String apellidos) {
        Apellidos = apellidos;
    }

    public int getIdParte() {
        return IdParte;
    }

    public void setIdParte(int idParte) {
        IdParte = idParte;
    }

    public int getIdClientes() {
        return IdClientes;
    }

    public void setIdClientes(int idClientes) {
        IdClientes = idClientes;
    }

    public int getIdDireccion() {
        return IdDireccion;
    }

    public void setIdDireccion(int idDireccion) {
        IdDireccion = idDireccion;
    }

    public int getIdAsignacion() {
        return IdAsignacion;
    }

    public void setIdAsignacion(int idAsignacion) {
        IdAsignacion = idAsignacion;
    }

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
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

    public String getComentario() {
        return Comentario;
    }

    public void setComentario(String comentario) {
        Comentario = comentario;
    }

    public int getIdEncargo() {
        return IdEncargo;
    }

    public void setIdEncargo(int idEncargo) {
        IdEncargo = idEncargo;
    }
}
