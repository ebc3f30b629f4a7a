/*
 * Checks the main list of partes in #tablax: what it shows at start, searching, reloading, and the
 * row menu actions for adding an encargo and deleting. Tests change the database directly with
 * ejecutar or through the UI. They then read back the rows through partes and parte, and the
 * database through numero. The PDF column is checked as the text and inline style of the rendered
 * cell, so its state is tested as the user sees it.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

import renratec.programagruposami.Models.PartesModel;

class ListadoGeneralTest extends Base {

    List<PartesModel> partes() {
        return filas("#tablax");
    }

    PartesModel parte(int id) {
        // Finds a row by id rather than by index, giving null when that parte is not listed, so a
        // getter called on the result would throw.
        return partes().stream().filter(p -> p.getIdParte() == id).findFirst().orElse(null);
    }

    String celdaPdf(int fila) {
        // The row node is matched by index and visibility, because a JavaFX table can keep spare
        // row nodes around; the cell of column columnaPdf is then taken from inside it.
        TableCell<?, ?> celda = from(tabla("tablax")).lookup((javafx.scene.Node n) -> n instanceof TableRow<?> r && r.getIndex() == fila && r.isVisible())
                .lookup((javafx.scene.Node n) -> n instanceof TableCell<?, ?> c && c.getTableColumn().getId().equals("columnaPdf")).query();
        // Text and style are joined by a bar, as in "No existe|-fx-background-color: WHITE".
        return celda.getText() + "|" + celda.getStyle();
    }

    @Test
    void arrancaConLosPartesAbiertos() throws Exception {
        arrancar();
        Stage stage = FxToolkit.toolkitContext().getRegisteredStage();
        assertEquals("Grupo Sami 1980", stage.getTitle());
        assertTrue(stage.isMaximized());
        // One row per parte, newest first; the Finalizado parte 4 is left out, parte 3 with no
        // estado nor asignación stays; the encargos of parte 1 are merged.
        assertEquals(List.of(3, 2, 1), partes().stream().map(PartesModel::getIdParte).toList());
        // The two encargos of parte 1 come back as one description, one per line.
        assertEquals("Cristal de ventana del salón\nCristal de puerta de cocina", parte(1).getDescripcion());
        assertEquals(" - Sin Estado - ", parte(3).getEstado());
        assertEquals(" - Sin Asignacion - ", parte(3).getAsignacion());
        assertEquals("Comunidad de Propietarios Sol 12", parte(2).getNombre());
        // Row 0 is parte 3, with no PDF and a white cell; row 2 is parte 1, whose PDF exists but
        // is not downloaded, shown in tomato.
        assertEquals("No existe|-fx-background-color: WHITE", celdaPdf(0));
        assertEquals("Existe|-fx-background-color: tomato", celdaPdf(2));
    }

    @Test
    void buscaEnLosCamposDelParte() throws Exception {
        arrancar();
        TextField busqueda = lookup("#textBusqueda").query();
        // Search reaches several fields of the parte and its client; here "juan" finds parte 1,
        // unlike the assignment view, and an empty text restores all three.
        String[][] casos = {{"generali", "1"}, {"sin-2002", "2"}, {"calle real", "3"}, {"juan", "1"}, {"getafe", "2"}, {"garcía", "1"}, {"luis", "3"}, {"", "3,2,1"}};
        for (String[] caso : casos) {
            interact(() -> busqueda.setText(caso[0]));
            assertEquals(caso[1], String.join(",", partes().stream().map(p -> "" + p.getIdParte()).toList()), caso[0]);
        }
    }

    @Test
    void recargaConElBotonYConF5() throws Exception {
        arrancar();
        // Marking parte 1's PDF downloaded and giving parte 2 estado 4 must, after the reload,
        // drop parte 2 and turn parte 1's cell lightGreen.
        ejecutar("UPDATE Mediciones SET PdfDescargado = 1 WHERE IdParte = 1");
        ejecutar("UPDATE Partes SET IdEstado = 4 WHERE IdParte = 2");
        clickOn("#botonRecargarLista");
        assertEquals(List.of(3, 1), partes().stream().map(PartesModel::getIdParte).toList());
        // With parte 2 gone, parte 1 is row 1, behind parte 3.
        assertEquals("Descargado|-fx-background-color: lightGreen", celdaPdf(1));
        ejecutar("UPDATE Partes SET IdEstado = 3 WHERE IdParte = 2");
        // F5 is typed with the focus in the search field and must reload as the button does,
        // bringing parte 2 back with estado 3.
        clickOn("#textBusqueda").type(KeyCode.F5);
        assertEquals(List.of(3, 2, 1), partes().stream().map(PartesModel::getIdParte).toList());
    }

    @Test
    void anadeUnEncargoAlParte() throws Exception {
        arrancar();
        // The menu label is matched with its surrounding spaces exactly.
        menuFila("SIN-3003", " Añadir Encargo ");
        dialogo("Cristal de balcón");
        assertEquals("Mampara de baño\nCristal de balcón", parte(3).getDescripcion());
        menuFila("SIN-3003", " Añadir Encargo ");
        // With null given to the dialog no encargo is added, so parte 3 keeps two.
        dialogo(null);
        assertEquals(2, numero("SELECT COUNT(*) FROM Encargos WHERE IdParte = 3"));
    }

    @Test
    void eliminaElParteSoloConOk() throws Exception {
        arrancar();
        menuFila("SIN-3003", " Eliminar ");
        // Escape dismisses the confirmation and must leave the parte in place; ENTER then accepts
        // it.
        type(KeyCode.ESCAPE);
        assertEquals(1, numero("SELECT COUNT(*) FROM Partes WHERE IdParte = 3"));
        menuFila("SIN-3003", " Eliminar ");
        type(KeyCode.ENTER);
        assertEquals(0, numero("SELECT COUNT(*) FROM Partes WHERE IdParte = 3"));
        assertEquals(List.of(2, 1), partes().stream().map(PartesModel::getIdParte).toList());
    }
}
