/*
 * UI tests of the pending-cristales window, driven with TestFX on fresh sample data loaded by
 * Base. Each test opens the window with the main window's button and acts through row context
 * menus, then checks both the table rows and the database. In the sample data, IdPendiente 1 is
 * cristal 4 of Uts SIN-3003, listed first; the second row belongs to Generali SIN-1001.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.Models.PendientesPartes;

/** The window of cristales with no parte, opened from the main window. */
class CristalesSinPartesTest extends Base {

    /**
     * Turns each table row into "Relacion | Motivo | Comentario", in table order, so whole rows
     * compare as single strings.
     */
    List<String> pendientes() {
        return this.<PendientesPartes>filas("#tablaSinPartes").stream()
                .map(p -> p.getRelacion() + " | " + p.getMotivo() + " | " + p.getComentario()).toList();
    }

    /**
     * Starts the program with no arguments, then opens the window through its button on the main
     * window.
     */
    void abrir() throws Exception {
        arrancar();
        clickOn("#botonCristalSinParte");
    }

    /**
     * Finds each field by its prompt text, since these fields are matched without an fx:id, and
     * sets the text directly.
     */
    void asignar(String compania, String siniestro) {
        for (String[] campo : new String[][]{{"Compañía", compania}, {"Siniestro", siniestro}}) {
            TextField texto = lookup((Node n) -> n instanceof TextField t && campo[0].equals(t.getPromptText())).query();
            interact(() -> texto.setText(campo[1]));
        }
    }

    @Test
    void listaLosCristalesPendientes() throws Exception {
        abrir();
        assertTrue(((Label) lookup("#SinPartesLabel").query()).getText().startsWith("En esta ventana"));
        // The Uts row is listed before the Generali one.
        assertEquals(List.of("Uts SIN-3003 | Cristal de dormitorio | Medido en la visita",
                "Generali SIN-1001 | Mampara de baño | Pendiente de confirmar con la compañía"), pendientes());
    }

    @Test
    void cambiaElComentario() throws Exception {
        abrir();
        // Counted once the window is open, so only connections opened by the two edits must be
        // released by the end.
        int antes = conexiones();
        menuFila("Uts SIN-3003", " Comentario ");
        // Cancelling the dialog leaves the stored comment unchanged.
        dialogo(null);
        assertEquals("Medido en la visita", valor("SELECT Comentario FROM PendientesPartes WHERE IdPendiente = 1"));
        menuFila("Uts SIN-3003", " Comentario ");
        dialogo("Llamar al cliente");
        assertEquals("Llamar al cliente", valor("SELECT Comentario FROM PendientesPartes WHERE IdPendiente = 1"));
        // The table row is refreshed as well as the database.
        assertEquals("Uts SIN-3003 | Cristal de dormitorio | Llamar al cliente", pendientes().get(0));
        sinConexionesNuevas(antes);
    }

    @Test
    void verElCristal() throws Exception {
        abrir();
        menuFila("Generali SIN-1001", " Ver Cristal ");
        assertEquals("Medido: Fisura Aluminio Fijo Mampara Baño", ((Label) lookup("#desccristal").query()).getText());
        interact(() -> lookup("#desccristal").query().getScene().getWindow().hide());
        // With the database out of reach the window still opens, with no data.
        sinServidor(() -> menuFila("Generali SIN-1001", " Ver Cristal "));
        // With no data the label is empty rather than the window failing.
        assertEquals("", ((Label) lookup("#desccristal").query()).getText());
    }

    @Test
    void asignaElCristalAUnParte() throws Exception {
        abrir();
        menuFila("Uts SIN-3003", " Asignarlo a un Parte ");
        asignar("Asitur", "SIN-9999");
        clickOn("Enviar");
        // SIN-9999 matches no Asitur parte, so the error label shows and nothing moves: two
        // pendientes remain and cristal 4 keeps IdParte 0.
        assertTrue(lookup(" Compañía y Siniestro erróneos ").query().isVisible());
        assertEquals(2, numero("SELECT COUNT(*) FROM PendientesPartes"));
        assertEquals(0, numero("SELECT IdParte FROM Cristales WHERE IdCristal = 4"));
        // The cristal moved is the one whose form this is, whatever row is selected now.
        interact(() -> tabla("tablaSinPartes").getSelectionModel().select(1));
        asignar("Asitur", "SIN-2002");
        // Pressed without waiting because success ends in a modal message that only cerrarMensaje
        // closes.
        pulsarSinEsperar((Button) lookup("Enviar").query());
        assertEquals("Parte cambiado Correctamente.", cerrarMensaje());
        // Cristal 4 now belongs to parte 2, the parte gets a Medido estado, a new encargo copies
        // the Relacion text with that estado, and pendiente 1 is deleted.
        assertEquals(2, numero("SELECT IdParte FROM Cristales WHERE IdCristal = 4"));
        assertEquals("Medido", valor("SELECT Estado FROM Estados WHERE IdParte = 2 ORDER BY IdEstado DESC LIMIT 1"));
        assertEquals("Cristal de dormitorio Medido", valor("SELECT CONCAT(Descripcion, ' ', Estado) FROM Encargos JOIN Estados USING (IdEstado) WHERE Encargos.IdCristal = 4 AND Encargos.IdParte = 2"));
        assertEquals(0, numero("SELECT COUNT(*) FROM PendientesPartes WHERE IdPendiente = 1"));
        assertEquals(List.of("Generali SIN-1001 | Mampara de baño | Pendiente de confirmar con la compañía"), pendientes());
        // The form is closed after a successful assignment.
        assertTrue(lookup("Enviar").tryQuery().isEmpty());
    }

    @Test
    void eliminaSoloConOk() throws Exception {
        abrir();
        menuFila("Uts SIN-3003", " Eliminar ");
        // Escape cancels the confirmation, so both pending rows stay.
        type(KeyCode.ESCAPE);
        assertEquals(2, numero("SELECT COUNT(*) FROM PendientesPartes"));
        menuFila("Uts SIN-3003", " Eliminar ");
        // OK is fired without waiting because the deletion ends in a modal message.
        pulsarSinEsperar(ButtonType.OK);
        assertEquals("Eliminado Correctamente", cerrarMensaje());
        assertEquals(0, numero("SELECT COUNT(*) FROM PendientesPartes WHERE IdPendiente = 1"));
        assertEquals(List.of("Generali SIN-1001 | Mampara de baño | Pendiente de confirmar con la compañía"), pendientes());
    }
}
