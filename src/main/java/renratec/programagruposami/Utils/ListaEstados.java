/*
 * Two fixed lists of state labels, one for fitters and one for the office. In both, index 0 holds
 * the prompt "Selecciona un estado:", so real states start at index 1.
 */
package renratec.programagruposami.Utils;

public class  ListaEstados {

    /**
     * The array is public, static and non-final, so any code can replace an element or the whole
     * array.
     */
    public static String[] EstadosMontadores ={
            "Selecciona un estado:",
            "Medir",
            "Medido",
            "Montar",
            "Montado",
            "Precio",
            "PMT",
            "PMT TC",
            "PMT Climalit",
            "PMT Deco",
            "PMT Deco",
            "Corte",
            "PT CIA",
            "PT Cliente",
            "No sale",
            "Gestiones",
            "Sol. Autorización",
            "PT Montaje",
            "Finalizado"
    };

    /**
     * This list shares its first ten entries with the fitters' list, but the later ones sit at
     * different positions. For example, "Corte" is at index 11 in EstadosMontadores and at index
     * 14 here, so an index from one list does not name the same state in the other.
     */
    public static String[] EstadosOficina ={
            "Selecciona un estado:",
            "Medir",
            "Medido",
            "Montar",
            "Montado",
            "Precio",
            "PMT",
            "PMT TC",
            "PMT Climalit",
            "PMT Deco",
            "PMT SMS",
            "PMT BRICO",
            "PMT RUTA ZONA",
            "PEND RECOGER/REMEDIR",
            "Corte",
            "PT CIA",
            "PT Cliente",
            "No sale",
            "PT Montaje",
            "Finalizado"
    };

}
