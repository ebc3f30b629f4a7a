/*
 * UI tests of the parte and cristal details windows, opened by double-clicking rows. They check
 * labels, tables and downloaded photos against fresh sample data, where Generali SIN-1001 has
 * client 1 with two contacts and two cristales. Downloads land in the working folder under names
 * starting with C:\PDFS\. On a file system where backslash is not a separator these are plain file
 * names, and Base removes them before each test.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import renratec.programagruposami.Models.ContactosModel;
import renratec.programagruposami.Models.CristalesModel;
import renratec.programagruposami.Models.EstadosModel;

/** The parte and cristal details windows, opened by double-clicks. */
class DetallesTest extends Base {

    /**
     * Rotura text of cristal 1 of SIN-1001; it is also the text of the cristal's table row and the
     * tail of its Medido label.
     */
    static final String CRISTAL_1 = "Rotura total Aluminio Corredera Doble hoja Salón";

    String texto(String id) {
        return ((Label) lookup(id).query()).getText();
    }

    /**
     * Contact values in table order.
     */
    List<String> contactos() {
        return this.<ContactosModel>filas("#tablaContacto").stream().map(ContactosModel::getValor).toList();
    }

    /** The photos saved in the working folder under the parte's folder name, with their bytes checked. */
    static List<String> descargas(String prefijo) throws Exception {
        // A name containing Luz must equal horizontal.jpg byte for byte, and any other name must
        // equal vertical.jpg.
        File[] fotos = new File(".").listFiles((d, n) -> n.startsWith(prefijo) && n.endsWith(".jpg"));
        for (File f : fotos) {
            String origen = f.getName().contains("Luz") ? "horizontal.jpg" : "vertical.jpg";
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/imagenes", origen)), Files.readAllBytes(f.toPath()), f.getName());
        }
        // Strips the prefix and replaces each run of 13 digits with N, then sorts, so "Generali
        // SIN-1001 Luz 1234567890123.jpg" becomes "Generali SIN-1001 Luz N.jpg".
        return Arrays.stream(fotos).map(f -> f.getName().substring(prefijo.length()).replaceAll("\\d{13}", "N")).sorted().toList();
    }

    @Test
    void detallesDelParte() throws Exception {
        arrancar();
        doubleClickOn("SIN-1001");
        // Every label is joined with single spaces so the whole header compares in one assertion.
        assertEquals("Generali SIN-1001 Ana García López Calle Mayor 5, 2ºB Madrid 28013 Llamar antes de ir juan 2026-12-01 09:30:00",
                String.join(" ", texto("#LabelCompania"), texto("#LabelSiniestro"), texto("#LabelNombre"), texto("#LabelApellidos"),
                        texto("#LabelDireccion"), texto("#LabelPoblacion"), texto("#labelCodigoPostal"), texto("#labelComentario"),
                        texto("#labelAsignacion"), texto("#LabelFechaEntrada")));
        // Contacts keep their stored order, and the first is flagged principal.
        assertEquals(List.of("600111222", "910000001"), contactos());
        assertTrue(this.<ContactosModel>filas("#tablaContacto").get(0).isPrincipal());
        // Estados are listed oldest first, each with its date.
        assertEquals(List.of("Medir 2026-12-01", "Medido 2026-12-02"),
                this.<EstadosModel>filas("#tablaEstado").stream().map(e -> e.getEstado() + " " + e.getFecha()).toList());
        assertEquals(List.of("1 " + CRISTAL_1, "2 Fisura PVC Abatible Una hoja Cocina"),
                this.<CristalesModel>filas("#tablaCristales").stream().map(c -> c.getIdCristal() + " " + c.getRotura()).toList());
        // Hidden so that the next double-click opens a fresh window.
        interact(() -> lookup("#LabelCompania").query().getScene().getWindow().hide());
        // With the database out of reach the window still opens, with no data.
        sinServidor(() -> doubleClickOn("SIN-1001"));
        assertEquals("", texto("#LabelCompania"));
    }

    @Test
    void anadeModificaYEliminaContactos() throws Exception {
        arrancar();
        doubleClickOn("SIN-1001");
        // An empty row is right-clicked so that the menu acts on no existing contact.
        TableRow<?> vacia = from(tabla("tablaContacto")).lookup((javafx.scene.Node n) -> n instanceof TableRow<?> r && r.isEmpty()).query();
        rightClickOn(vacia);
        clickOn(" Añadir Nuevo Contacto ");
        dialogo("699000999");
        assertEquals(List.of("600111222", "910000001", "699000999"), contactos());
        // The new contact is stored for client 1 as well as shown.
        assertEquals(3, numero("SELECT COUNT(*) FROM Contactos WHERE IdCliente = 1"));
        menuFila("600111222", " Modificar Contacto ");
        dialogo("600111333");
        menuFila("910000001", " Modificar Contacto ");
        // Cancelling the edit leaves 910000001 as it was.
        dialogo(null);
        assertEquals(List.of("600111333", "910000001", "699000999"), contactos());
        menuFila("910000001", " Eliminar Contacto ");
        // Escape cancels the delete confirmation; Enter accepts it below.
        type(KeyCode.ESCAPE);
        assertEquals(3, contactos().size());
        menuFila("910000001", " Eliminar Contacto ");
        type(KeyCode.ENTER);
        assertEquals(List.of("600111333", "699000999"), contactos());
        // Stored order by IdContacto matches the table: the edited contact kept its row, and the
        // new one came last.
        assertEquals("600111333,699000999", valor("SELECT GROUP_CONCAT(Valor ORDER BY IdContacto) FROM Contactos WHERE IdCliente = 1"));
    }

    @Test
    void detallesDelCristalConSusFotos() throws Exception {
        arrancar();
        doubleClickOn("SIN-1001");
        // Counted before the cristal opens, so loading its details and photos must release every
        // connection it opens.
        int antes = conexiones();
        doubleClickOn(CRISTAL_1);
        assertEquals("Medido: " + CRISTAL_1, texto("#desccristal"));
        sinConexionesNuevas(antes);
        assertEquals("Cristal: 2 4+4 12 Sin palillería 6", texto("#modelo"));
        // Cristal 1 shows its Luz measure, with the doubles printed with a decimal point.
        assertEquals("Medidas de Luz (Alto x Ancho): 1200.0x800.0", texto("#medidaluz"));
        // The ofertada measure is hidden for cristal 1 but shown for cristal 2, so each measure
        // row follows that cristal's own data.
        assertFalse(lookup("#medidaofertada").query().isVisible());
        assertTrue(lookup("#observaciones").query().isVisible());
        assertEquals("Guarda restos Restos NO recogidos", texto("#grestos") + " " + texto("#rrecogidos"));
        HBox fotos = lookup("#horizontalVox").query();
        // The first photo is rotated 90 degrees and the second is not; the first image loads 320
        // pixels wide.
        assertEquals(List.of(90.0, 0.0), fotos.getChildren().stream().map(n -> n.getRotate()).toList());
        assertEquals(320.0, ((ImageView) fotos.getChildren().get(0)).getImage().getWidth());
        interact(() -> fotos.getScene().getWindow().hide());
        doubleClickOn("Fisura PVC Abatible Una hoja Cocina");
        assertFalse(lookup("#observaciones").query().isVisible());
        assertTrue(lookup("#medidaofertada").query().isVisible());
        assertFalse(lookup("#medidaEspatula").query().isVisible());
        assertEquals("No guarda restos Restos recogidos", texto("#grestos") + " " + texto("#rrecogidos"));
    }

    @Test
    void descargaLasFotosDelCristal() throws Exception {
        arrancar();
        doubleClickOn("SIN-1001");
        int antes = conexiones();
        menuFila(CRISTAL_1, " Descargar Imagenes ");
        // The menu download writes the two photos with spaces in their names.
        assertEquals(List.of("Generali SIN-1001 Detalle N.jpg", "Generali SIN-1001 Luz N.jpg"), descargas("C:\\PDFS\\Generali SIN-1001\\"));
        type(KeyCode.ESCAPE);
        doubleClickOn(CRISTAL_1);
        clickOn("#botonDescargas");
        // The details window's button writes the same photos with underscores instead, so after
        // both downloads there are four files.
        assertEquals(List.of("Generali SIN-1001 Detalle N.jpg", "Generali SIN-1001 Luz N.jpg", "Generali_SIN-1001_Detalle_N.jpg", "Generali_SIN-1001_Luz_N.jpg"),
                descargas("C:\\PDFS\\Generali SIN-1001\\"));
        // The parte's folder name exists as a directory as well.
        assertTrue(new File("C:\\PDFS\\Generali SIN-1001").isDirectory());
        // Neither download may leave a connection open.
        sinConexionesNuevas(antes);
    }
}
