/*
 * Exercises the forms for creating and modifying a parte from the main list and checks what each
 * save writes to the database. A new parte is filled with rellenar and saved with #botonOtroParte,
 * which keeps the form open and clears it for another entry. The test then reads the new parte's
 * client, dirección, contactos, encargos, asignación and estado through SQL. Failing saves, from a
 * repeated compañía and siniestro or an overlong encargo, must show a message, write nothing and
 * keep what was typed. The modify form writes only the fields that changed, across Partes,
 * Direcciones and Clientes.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.Models.PartesModel;

/** The new parte and modify parte windows, opened from the main list. */
class PartesTest extends Base {

    PartesModel primeraFila() {
        // The main list is ordered newest first, so index 0 is the parte saved last.
        return this.<PartesModel>filas("#tablax").get(0);
    }

    @Test
    void nuevoParteConTodosSusDatos() throws Exception {
        arrancar();
        clickOn("#botonNuevoParte");
        rellenar("Mapfre", "SIN-5005", "juan", "Medido");
        // Saving with this button leaves the form open, which the checks on its fields further
        // down need.
        clickOn("#botonOtroParte");
        int id = numero("SELECT IdParte FROM Partes WHERE Compania = 'Mapfre' AND Siniestro = 'SIN-5005'");
        int cliente = numero("SELECT IdCliente FROM Partes WHERE IdParte = ?", id);
        // The client's full name is reached through the IdCliente stored on the parte.
        assertEquals("Pablo Ruiz Soto", valor("SELECT CONCAT(Nombre, ' ', Apellidos) FROM Clientes WHERE IdCliente = ?", cliente));
        // The client is a new row, not one of the four that exist before any save.
        assertTrue(cliente > 4);
        // The dirección typed equals parte 3's, so Direcciones row 3 is reused and not duplicated,
        // as the count of one shows.
        assertEquals(3, numero("SELECT IdDireccion FROM Partes WHERE IdParte = ?", id));
        assertEquals(1, numero("SELECT COUNT(*) FROM Direcciones WHERE Direccion = 'Calle Real 33'"));
        // Both contacts are stored in the order typed, the first marked principal with 1 and the
        // second with 0.
        assertEquals("611000111:1,611000222:0", valor("SELECT GROUP_CONCAT(CONCAT(Valor, ':', Principal) ORDER BY IdContacto) FROM Contactos WHERE IdCliente = ?", cliente));
        assertEquals(3, numero("SELECT COUNT(*) FROM Encargos WHERE IdParte = ?", id));
        assertEquals(1, numero("SELECT IdTrabajador FROM Asignaciones JOIN Partes USING (IdAsignacion) WHERE Partes.IdParte = ?", id));
        assertEquals("Medido", valor("SELECT Estado FROM Estados JOIN Partes USING (IdEstado) WHERE Partes.IdParte = ?", id));
        // After the save the compañía field is empty and the second description field is hidden
        // again.
        assertEquals("", ((TextField) lookup("#textFieldCompania").query()).getText());
        assertFalse(lookup("#textFieldDescripcion2").query().isVisible());
        type(KeyCode.ESCAPE);
        // Escape closes the form, so tryQuery then finds no compañía field.
        assertTrue(lookup("#textFieldCompania").tryQuery().isEmpty());
        clickOn("#botonRecargarLista");
        PartesModel parte = primeraFila();
        assertEquals(id, parte.getIdParte());
        assertEquals("juan", parte.getAsignacion());
        assertEquals("Medido", parte.getEstado());
        // The three encargos show in the list as one description, a line each.
        assertEquals("Ventana del salón\nPuerta de cocina\nMampara", parte.getDescripcion());
    }

    @Test
    void noRepiteCompaniaYSiniestro() throws Exception {
        arrancar();
        clickOn("#botonNuevoParte");
        rellenar("Generali", "SIN-1001", "juan", "Medido");
        // The click opens a message box, which is why it does not wait; cerrarMensaje closes the
        // box and gives back its text.
        clicSinEsperar(lookup("#botonOtroParte").query());
        assertEquals("Ya existen datos. No puedes repetir los datos", cerrarMensaje());
        assertEquals(1, numero("SELECT COUNT(*) FROM Partes WHERE Compania = 'Generali' AND Siniestro = 'SIN-1001'"));
        // No client row is added either, the count staying at four.
        assertEquals(4, numero("SELECT COUNT(*) FROM Clientes"));
        // The form keeps the input so the user can correct it.
        assertEquals("Generali", ((TextField) lookup("#textFieldCompania").query()).getText());
    }

    @Test
    void unErrorAlGuardarNoDejaNadaNiVaciaElFormulario() throws Exception {
        arrancar();
        clickOn("#botonNuevoParte");
        rellenar("Mapfre", "SIN-8008", "juan", "Medido");
        // Longer than an encargo's description may be: the fifth step of the save fails.
        escribir("#textFieldDescripcion3", "Mampara de baño con perfil dorado ".repeat(10));
        clicSinEsperar(lookup("#botonOtroParte").query());
        assertEquals("Error al guardar el parte. No se ha guardado nada.", cerrarMensaje());
        // Neither a parte nor a client from the earlier steps remains.
        assertEquals(0, numero("SELECT COUNT(*) FROM Partes WHERE Siniestro = 'SIN-8008'"));
        assertEquals(4, numero("SELECT COUNT(*) FROM Clientes"));
        // The form still holds the siniestro typed.
        assertEquals("SIN-8008", ((TextField) lookup("#textFieldSiniestro").query()).getText());
    }

    @Test
    void sinTrabajadorNiEstadoQuedaEnCero() throws Exception {
        arrancar();
        // F1 opens the new parte form, as the button does.
        type(KeyCode.F1);
        rellenar("Mapfre", "SIN-6006", "", "");
        clickOn("#botonOtroParte");
        // An empty worker and estado store 0 in both id columns and add no Asignaciones row for
        // the parte.
        assertEquals("0 0", valor("SELECT CONCAT(IdAsignacion, ' ', IdEstado) FROM Partes WHERE Siniestro = 'SIN-6006'"));
        assertEquals(0, numero("SELECT COUNT(*) FROM Asignaciones JOIN Partes USING (IdParte) WHERE Siniestro = 'SIN-6006'"));
        type(KeyCode.ESCAPE);
        clickOn("#botonRecargarLista");
        assertEquals("SIN-6006", primeraFila().getSiniestro());
        // Estado 0 is listed with the "Sin Estado" placeholder.
        assertEquals(" - Sin Estado - ", primeraFila().getEstado());
    }

    @Test
    void modificaSoloLoCambiado() throws Exception {
        arrancar();
        // The form opens filled from the parte on the SIN-1001 row.
        menuFila("SIN-1001", " Modificar Parte ");
        TextField poblacion = lookup("#textFieldPoblacion").query();
        assertEquals("Madrid", poblacion.getText());
        assertEquals("Generali", ((TextField) lookup("#textFieldCompania").query()).getText());
        assertEquals("Llamar antes de ir", ((TextArea) lookup("#textAreaComentario").query()).getText());
        // Arguments come in pairs of field selector and text.
        escribir("#textFieldSiniestro", "SIN-1001-B", "#textFieldPoblacion", "Alcorcón", "#textAreaComentario", "Portal azul");
        clickOn("#botonModificar");
        // The untouched compañía keeps its value; the changed siniestro and comentario are saved.
        assertEquals("Generali|SIN-1001-B|Portal azul", valor("SELECT CONCAT_WS('|', Compania, Siniestro, Comentario) FROM Partes WHERE IdParte = 1"));
        // In the dirección only población changes; street and código postal keep their values.
        assertEquals("Calle Mayor 5, 2ºB|Alcorcón|28013", valor("SELECT CONCAT_WS('|', Direccion, Poblacion, CodigoPostal) FROM Direcciones WHERE IdDireccion = 1"));
        // The client row is unchanged; the trailing bar shows an empty razón social.
        assertEquals("Ana|García López|", valor("SELECT CONCAT_WS('|', Nombre, Apellidos, RazonSocial) FROM Clientes WHERE IdCliente = 1"));
        escribir("#textFieldPoblacion", "Madrid");
        clickOn("#botonModificar");
        // Setting población back to Madrid must still be written, though it equals the value the
        // form opened with.
        assertEquals("Madrid", valor("SELECT Poblacion FROM Direcciones WHERE IdDireccion = 1"));
        escribir("#textFieldPoblacion", "Alcorcón");
        clickOn("#botonModificar");
        type(KeyCode.ESCAPE);
        // The modify window is hidden through the población field's scene before the list is
        // reloaded.
        interact(() -> poblacion.getScene().getWindow().hide());
        clickOn("#botonRecargarLista");
        // Parte 1 is still at index 2 of the newest-first list.
        PartesModel parte = this.<PartesModel>filas("#tablax").get(2);
        assertEquals("SIN-1001-B Alcorcón", parte.getSiniestro() + " " + parte.getPoblacion());
    }
}
