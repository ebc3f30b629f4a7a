/*
 * Drives the assignment table through the UI and checks what it shows and what lands in the
 * database. Each test starts the app with arrancar and opens the table with the button or with F2.
 * Cells are edited through elegir, then the test compares table rows, SQL results from numero and
 * valor, and, after abrirYVolver, the rows of the main list in #tablax. Rows are compared as one
 * joined string per parte, so the expected texts carry the placeholder labels for a missing worker
 * or estado.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Models.PartesModel;

/** The assignment list, opened from the main window. */
class ListaAsignacionTest extends Base {

    /**
     * Flattens each row into id, siniestro, dirección, población, asignación and estado joined by
     * single spaces; the placeholders carry their own spaces, so parte 3 reads "Henares  - Sin
     * Asignacion -   - Sin Estado - ".
     */
    List<String> filas() {
        return this.<AsignacionModel>filas("#tablaAsignacion").stream().map(a -> a.getIdParte() + " " + a.getSiniestro() + " "
                + a.getDireccion() + " " + a.getPoblacion() + " " + a.getAsignacion() + " " + a.getEstado()).toList();
    }

    /** Picks a value in the combo of a row's cell, as the table commits it: the row selected. */
    void elegir(int fila, int columna, String valor) {
        TableView<AsignacionModel> tabla = tabla("tablaAsignacion");
        // Both calls run on the FX thread, and edit opens the cell's editor; the lookup below then
        // takes the first node styled combo-box under the table, which should be that editor's
        // combo.
        interact(() -> {
            tabla.getSelectionModel().select(fila);
            tabla.edit(fila, tabla.getColumns().get(columna));
        });
        ComboBox<String> combo = from(tabla).lookup(".combo-box").query();
        interact(() -> {
            combo.getSelectionModel().select(valor);
            // The combo gets the focus so the ENTER typed next reaches it and commits the chosen
            // value.
            combo.requestFocus();
        });
        type(KeyCode.ENTER);
    }

    /**
     * Leaves the assignment view: Escape is typed, the window holding the search field is hidden
     * on the FX thread, and the main list is reloaded so later reads of #tablax see the new data.
     */
    void abrirYVolver() throws Exception {
        type(KeyCode.ESCAPE);
        interact(() -> lookup("#textFieldBuscador").query().getScene().getWindow().hide());
        clickOn("#botonRecargarLista");
    }

    @Test
    void listaTodosLosPartes() throws Exception {
        arrancar();
        clickOn("#botonAsignarPartes");
        // Unlike the main list, every parte is listed here, the Finalizado parte 4 included,
        // highest id first.
        assertEquals(List.of("4 SIN-4004 Plaza de España 1 Leganés maria Finalizado",
                "3 SIN-3003 Calle Real 33 Alcalá de Henares  - Sin Asignacion -   - Sin Estado - ",
                "2 SIN-2002 Avenida del Sol 12 Getafe pedro Montar",
                "1 SIN-1001 Calle Mayor 5, 2ºB Madrid juan Medido"), filas());
    }

    @Test
    void asignaUnTrabajador() throws Exception {
        arrancar();
        // F2 opens the same assignment table that the button opens in the other tests.
        type(KeyCode.F2);
        // Column 4 is the asignación, and row 2 is parte 2 in the 4,3,2,1 order.
        elegir(2, 4, "maria");
        assertEquals("maria", this.<AsignacionModel>filas("#tablaAsignacion").get(2).getAsignacion());
        assertEquals(3, numero("SELECT IdTrabajador FROM Asignaciones JOIN Partes USING (IdAsignacion) WHERE Partes.IdParte = 2"));
        // Two Asignaciones rows must exist for parte 2 afterwards.
        assertEquals(2, numero("SELECT COUNT(*) FROM Asignaciones WHERE IdParte = 2"));
        abrirYVolver();
        // In the main list parte 4 is left out, so parte 2 sits at index 1.
        assertEquals("maria", this.<PartesModel>filas("#tablax").get(1).getAsignacion());
    }

    @Test
    void cambiaElEstado() throws Exception {
        arrancar();
        clickOn("#botonAsignarPartes");
        // Column 5 is the estado; row 2 is parte 2 and row 3 is parte 1.
        elegir(2, 5, "PT Montaje");
        assertEquals("PT Montaje", this.<AsignacionModel>filas("#tablaAsignacion").get(2).getEstado());
        assertEquals("PT Montaje", valor("SELECT Estado FROM Estados JOIN Partes USING (IdEstado) WHERE Partes.IdParte = 2"));
        elegir(3, 5, "Finalizado");
        assertEquals("Finalizado", valor("SELECT Estado FROM Estados JOIN Partes USING (IdEstado) WHERE Partes.IdParte = 1"));
        abrirYVolver();
        // Setting parte 1 to Finalizado drops it from the main list, leaving parts 3 and 2.
        assertEquals(List.of(3, 2), this.<PartesModel>filas("#tablax").stream().map(PartesModel::getIdParte).toList());
        assertEquals("PT Montaje", this.<PartesModel>filas("#tablax").get(1).getEstado());
    }

    @Test
    void buscaPorCompaniaSiniestroDireccionYPoblacion() throws Exception {
        arrancar();
        clickOn("#botonAsignarPartes");
        TextField buscador = lookup("#textFieldBuscador").query();
        // Each case pairs a search text with the ids expected, in table order; case is ignored,
        // "juan" matches nothing in this view, and an empty text brings back all four.
        String[][] casos = {{"ama", "4"}, {"sin-100", "1"}, {"avenida", "2"}, {"alcalá", "3"}, {"juan", ""}, {"", "4,3,2,1"}};
        for (String[] caso : casos) {
            interact(() -> buscador.setText(caso[0]));
            // The search text is the failure message, so a failing case names itself.
            assertEquals(caso[1], String.join(",", this.<AsignacionModel>filas("#tablaAsignacion").stream().map(a -> "" + a.getIdParte()).toList()), caso[0]);
        }
    }
}
