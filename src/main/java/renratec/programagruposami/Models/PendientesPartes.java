/*
 * Immutable row of a cristal still waiting for a parte, with every field set once by the
 * constructor. CristalesSinPartesTest joins Relacion, Motivo and Comentario with " | " to compare
 * table rows, for example "Uts SIN-3003 | Cristal de dormitorio | Medido en la visita".
 */
package renratec.programagruposami.Models;

public class PendientesPartes {

    private int IdPendiente;
    private int IdParte;
    private int IdCristal;
    private String Relacion;
    private String Motivo;
    private String Comentario;

    public PendientesPartes(int idPendiente, int idParte, int idCristal, String relacion, String motivo, String comentario) {
        IdPendiente = idPendiente;
        IdParte = idParte;
        IdCristal = idCristal;
        Relacion = relacion;
        Motivo = motivo;
        Comentario = comentario;
    }

    public int getIdPendiente() {
        return IdPendiente;
    }

    public int getIdCristal() {
        return IdCristal;
    }

    public String getRelacion() {
        return Relacion;
    }

    public String getMotivo() {
        return Motivo;
    }

    public String getComentario() {
        return Comentario;
    }
}
