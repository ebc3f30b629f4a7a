/*
 * Covers the Principal window's connection label and menus, and DBHelper.ValidacionLogin. The
 * connection test points the static DBHelper.SERVIDOR at another address and restores it in
 * finally, since every later test reads that field. The menu test creates a parte from one view
 * and checks that the list and assignment views each replace the previous one and show the new
 * parte.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;

/** The Principal window, started with the argument "principal", and the login check. */
class PrincipalTest extends Base {

    String estado() {
        return ((Label) lookup("#textControl").query()).getText();
    }

    @Test
    void muestraSiHayConexion() throws Exception {
        arrancar("principal");
        assertEquals("Con Conexion", estado());
        String servidor = DBHelper.SERVIDOR;
        try {
            // A different loopback address makes the second start report no connection.
            DBHelper.SERVIDOR = "127.0.0.2";
            arrancar("principal");
            assertEquals("Sin CONEXION", estado());
        } finally {
            DBHelper.SERVIDOR = servidor;
        }
    }

    @Test
    void cadaMenuMuestraSuVista() throws Exception {
        arrancar("principal");
        clickOn("Partes").clickOn("Nuevo Parte");
        rellenar("Mapfre", "SIN-7007", "pedro", "Montar");
        clickOn("#botonOtroParte");
        clickOn("Partes").clickOn("Listado Partes");
        // Opening the list removes the form, and opening the assignment view later removes the
        // list.
        assertTrue(lookup("#textFieldCompania").tryQuery().isEmpty());
        PartesModel parte = this.<PartesModel>filas("#tablax").get(0);
        assertEquals("SIN-7007 pedro Montar", parte.getSiniestro() + " " + parte.getAsignacion() + " " + parte.getEstado());
        clickOn("Partes").clickOn("Asignar Parte");
        assertTrue(lookup("#tablax").tryQuery().isEmpty());
        AsignacionModel asignacion = this.<AsignacionModel>filas("#tablaAsignacion").get(0);
        assertEquals("SIN-7007 pedro Montar", asignacion.getSiniestro() + " " + asignacion.getAsignacion() + " " + asignacion.getEstado());
    }

    @Test
    void validaElUsuarioYSuContrasena() throws Exception {
        // The count of connections taken before the logins must be unchanged after them, so no
        // login check leaves one open.
        int antes = conexiones();
        assertTrue(new DBHelper().ValidacionLogin("juan", "juan1234"));
        assertFalse(new DBHelper().ValidacionLogin("juan", "pedro1234"));
        assertFalse(new DBHelper().ValidacionLogin("nadie", "juan1234"));
        sinConexionesNuevas(antes);
        // With no server reachable the login must return false.
        sinServidor(() -> assertFalse(new DBHelper().ValidacionLogin("juan", "juan1234")));
    }
}
