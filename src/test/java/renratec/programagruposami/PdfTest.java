/*
 * Checks the PDFs the app writes for a parte's medición and for the printed list, reading them
 * back with the com.lowagie PDF library. leer turns a file into the text of every page plus a
 * count of image XObjects, and each test looks for expected fragments in that text. Files are read
 * from fixed Windows paths under C:\PDFS, built from compañía and siniestro.
 */
package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import renratec.programagruposami.Models.PartesModel;

class PdfTest extends Base {

    /**
     * Parte 1's medición PDF; two tests must produce this same file by different routes.
     */
    static final String MEDICION_1 = "C:\\PDFS\\Generali SIN-1001\\Medicion Generali SIN-1001.pdf";

    /** The text of every page, then the number of images, after a line "imagenes: N". */
    static String leer(String archivo) throws Exception {
        PdfReader reader = new PdfReader(archivo);
        StringBuilder texto = new StringBuilder();
        int imagenes = 0;
        // PdfReader numbers pages from 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            texto.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
            // Images are counted from each page's XObject resources; a page without any gives null
            // and is skipped by looping over an empty list.
            PdfDictionary xobjetos = reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            for (PdfName nombre : xobjetos == null ? List.<PdfName>of() : xobjetos.getKeys()) {
                // Only XObjects whose Subtype is Image are counted, so an image listed on two
                // pages counts twice.
                if (PdfName.IMAGE.equals(((PdfStream) PdfReader.getPdfObject(xobjetos.get(nombre))).get(PdfName.SUBTYPE))) {
                    imagenes++;
                }
            }
        }
        // One page with three photos gives its text, a newline, then "imagenes: 3".
        return texto + "imagenes: " + imagenes;
    }

    @Test
    void crearPdfConLosCristalesYSusFotos() throws Exception {
        arrancar();
        menuFila("SIN-1001", " Crear PDF ");
        String pdf = leer(MEDICION_1);
        // The fragments cover the client, contacts, comentario, both cristales with their
        // measurements and notes, and the three photos.
        for (String dato : new String[]{"Medición Generali SIN-1001", "Cliente: Ana García López", "Madrid 28013", "600111222, 910000001",
                "Llamar antes de ir", "Cristal de puerta de cocina", "Medido: Rotura total Aluminio Corredera Doble hoja Salón",
                "Medidas de Luz (Alto x Ancho): 1200.0x800.0", "Observaciones: Acceso por escalera interior", "Guarda restos",
                "Medido: Fisura PVC Abatible Una hoja Cocina", "Medidas ofertadas (Alto x Ancho): 940.0x590.0", "Restos recogidos", "imagenes: 3"}) {
            assertTrue(pdf.contains(dato), dato + " en\n" + pdf);
        }
        // The "Medidas formuladas" heading must not appear for these mediciones.
        assertFalse(pdf.contains("Medidas formuladas"));
        // Creating the PDF also marks the medición downloaded, and parte 1's row, at index 2,
        // shows it.
        assertEquals(1, numero("SELECT PdfDescargado FROM Mediciones WHERE IdParte = 1"));
        List<PartesModel> partes = filas("#tablax");
        assertEquals(1, partes.get(2).getDescargado());
    }

    @Test
    void sinLaFotoElPdfSaleSinImagenes() throws Exception {
        arrancar();
        menuFila("SIN-2002", " Crear PDF ");
        String pdf = leer("C:\\PDFS\\Asitur SIN-2002\\Medicion Asitur SIN-2002.pdf");
        assertTrue(pdf.contains("Cliente: Comunidad de Propietarios Sol 12"), pdf);
        assertTrue(pdf.contains("Medido: Rotura parcial Acero Fijo Escaparate Portal"), pdf);
        // The image count ends the text, so endsWith checks that no photo was embedded.
        assertTrue(pdf.endsWith("imagenes: 0"), pdf);
    }

    @Test
    void imprimirListaConLosPartesAbiertos() throws Exception {
        arrancar();
        clickOn("#botonImprimirLista");
        String pdf = leer("C:\\PDFS\\Impreso.pdf");
        for (String dato : new String[]{"SIN-1001", "SIN-2002", "SIN-3003", "Cristal de ventana del salón", "Cristal de puerta de cocina",
                "Comunidad de", "Sin Asignacion", "Medido", "juan"}) {
            assertTrue(pdf.contains(dato), dato + " en\n" + pdf);
        }
        // Parte 4, being Finalizado, stays out of the printed list.
        assertFalse(pdf.contains("SIN-4004"), pdf);
        // The print follows the list order, newest first, so parte 3 comes before parte 1.
        assertTrue(pdf.indexOf("SIN-3003") < pdf.indexOf("SIN-1001"));
    }

    @Test
    void exportarPdfDesdeLosDetalles() throws Exception {
        arrancar();
        // Double-clicking the siniestro text opens the details, whose export writes the same file
        // as Crear PDF.
        doubleClickOn("SIN-1001");
        clickOn("#exportarPDF");
        String pdf = leer(MEDICION_1);
        assertTrue(pdf.contains("Medición Generali SIN-1001"), pdf);
        assertTrue(pdf.contains("Medido: Fisura PVC Abatible Una hoja Cocina"), pdf);
        assertTrue(pdf.endsWith("imagenes: 3"), pdf);
    }
}
