/*
 * Builds a PDF from database rows with the com.lowagie PDF classes. Two public entry points differ
 * only in whether photos are fetched, and both call one private builder. The builder opens a
 * single connection, writes the parte header, then the encargos, then each cristal in query order.
 * It closes the document and the connection in a finally block. Medida leaves out any measurement
 * pair whose sides are both zero or less.
 */
package renratec.programagruposami.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the medición PDF of one parte: its compañía, siniestro, client, address, phones, comment
 * and encargos, then each of its cristales with the photos of Imagenes.
 */
public class PDFCreator {

    /**
     * Includes each cristal's photos, listed in the Imagenes table.
     */
    public static void CrearPDF(String archivo, int idParte) throws IOException, SQLException {
        Crear(archivo, idParte, true);
    }

    /**
     * Same document, but the photo step is skipped, so no HTTP request is made.
     */
    public static void CrearPDFSinImagenes(String archivo, int idParte) throws IOException, SQLException {
        Crear(archivo, idParte, false);
    }

    /**
     * A photo that cannot be fetched throws IOException, so that the caller can write the
     * document again without photos.
     */
    private static void Crear(String archivo, int idParte, boolean conImagenes) throws IOException, SQLException {
        // Helvetica bold at 16 pt for the title and 12 pt for section headings; every other
        // paragraph uses the document's default font.
        Font titulo = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
        Font negrita = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12);
        // One connection serves every query of the document and is closed in the finally block
        // after the document.
        Connection connection = DBHelper.getConnection();
        Document documento = new Document();
        // getInstance binds a writer for the file to the document, which must be opened before
        // anything is added.
        PdfWriter.getInstance(documento, new FileOutputStream(archivo));
        documento.open();
        try {
            // The LEFT JOINs keep the parte even when it has no client or address row; those
            // columns then read as null and are concatenated as the text null.
            PreparedStatement psParte = connection.prepareStatement("SELECT * FROM Partes " +
                    "LEFT JOIN Clientes ON Partes.IdCliente = Clientes.IdCliente " +
                    "LEFT JOIN Direcciones ON Partes.IdDireccion = Direcciones.IdDireccion WHERE Partes.IdParte = ?");
            psParte.setInt(1, idParte);
            ResultSet parte = psParte.executeQuery();
            // With no parte of that id the header block is skipped, but the Encargos heading and
            // the cristal sections are still written, possibly empty.
            if (parte.next()) {
                documento.add(new Paragraph("Medición " + parte.getString("Compania") + " " + parte.getString("Siniestro"), titulo));
                documento.add(new Paragraph("Compañía: " + parte.getString("Compania")));
                documento.add(new Paragraph("Siniestro: " + parte.getString("Siniestro")));
                String nombre = parte.getString("Nombre");
                // A null or empty Nombre marks a company client, so RazonSocial is shown;
                // otherwise Nombre and Apellidos are joined, e.g. "Ana" and "García López" give
                // "Ana García López".
                documento.add(new Paragraph("Cliente: " + (nombre == null || nombre.isEmpty()
                        ? parte.getString("RazonSocial") : nombre + " " + parte.getString("Apellidos"))));
                documento.add(new Paragraph("Dirección: " + parte.getString("Direccion") + ", " + parte.getString("Poblacion") + " " + parte.getString("CodigoPostal")));
                PreparedStatement psContactos = connection.prepareStatement("SELECT Valor FROM Contactos WHERE IdCliente = ?");
                // The column is qualified with its table because SELECT * also returns
                // Clientes.IdCliente.
                psContactos.setInt(1, parte.getInt("Partes.IdCliente"));
                ResultSet contactos = psContactos.executeQuery();
                // Joins the contact values with ", " and puts no separator before the first:
                // 600111222 and 910000001 give "600111222, 910000001". With no contacts the line
                // reads just "Teléfonos: ".
                String telefonos = "";
                while (contactos.next()) {
                    telefonos += (telefonos.isEmpty() ? "" : ", ") + contactos.getString("Valor");
                }
                documento.add(new Paragraph("Teléfonos: " + telefonos));
                documento.add(new Paragraph("Comentario: " + parte.getString("Comentario")));
            }
            documento.add(new Paragraph("Encargos:", negrita));
            PreparedStatement psEncargos = connection.prepareStatement("SELECT Descripcion FROM Encargos WHERE IdParte = ?");
            psEncargos.setInt(1, idParte);
            ResultSet encargos = psEncargos.executeQuery();
            while (encargos.next()) {
                documento.add(new Paragraph(" - " + encargos.getString("Descripcion")));
            }

            PreparedStatement psCristales = connection.prepareStatement("SELECT * FROM Cristales WHERE IdParte = ?");
            psCristales.setInt(1, idParte);
            ResultSet c = psCristales.executeQuery();
            while (c.next()) {
                // A blank paragraph separates each cristal from the block before it.
                documento.add(new Paragraph(" "));
                documento.add(new Paragraph("Cristal " + c.getInt("IdCristal"), negrita));
                documento.add(new Paragraph("Medido: " + c.getString("Rotura") + " " + c.getString("Material") + " " + c.getString("Tipo") + " " + c.getString("Construccion") + " " + c.getString("Posicion")));
                documento.add(new Paragraph("Estado o desperfectos: " + c.getString("Desperfectos")));
                documento.add(new Paragraph("Cristal: " + c.getInt("Cantidad") + " " + c.getString("ModeloA") + " " + c.getString("Camara") + " " + c.getString("Palilleria") + " " + c.getString("ModeloB")));
                // Each of the five pairs goes through Medida. getDouble reads SQL NULL as 0, so a
                // pair with no stored values is left out like a zero pair.
                Medida(documento, "Medidas de Luz", c.getDouble("LuzAlto"), c.getDouble("LuzAncho"));
                Medida(documento, "Medidas de Espatula", c.getDouble("EspatulaAlto"), c.getDouble("EspatulaAncho"));
                Medida(documento, "Medidas ofertadas", c.getDouble("OfertadaAlto"), c.getDouble("OfertadaAncho"));
                Medida(documento, "Medidas formuladas", c.getDouble("FormuladaAlto"), c.getDouble("FormuladaAncho"));
                Medida(documento, "Medidas modificadas", c.getDouble("ModificadaAlto"), c.getDouble("ModificadaAncho"));
                documento.add(new Paragraph("Sellado: " + c.getString("Sellado")));
                documento.add(new Paragraph("Manufactura: " + c.getString("ManufacturaA")));
                // The Observaciones line appears only when its text is non-empty.
                if (c.getString("Observaciones").length() > 0) {
                    documento.add(new Paragraph("Observaciones: " + c.getString("Observaciones")));
                }
                // Restos and Recogido act as flags: only the value 1 counts as yes, and any other
                // value prints the negative text.
                documento.add(new Paragraph(c.getInt("Restos") == 1 ? "Guarda restos" : "No guarda restos"));
                documento.add(new Paragraph(c.getInt("Recogido") == 1 ? "Restos recogidos" : "Restos NO recogidos"));
                if (conImagenes) {
                    // Photos are fetched over HTTP from DBHelper.SERVIDOR, the host the tests also
                    // use for the database, with Ruta as the path under the web root.
                    PreparedStatement psImagenes = connection.prepareStatement("SELECT Ruta FROM Imagenes WHERE IdCristal = ?");
                    psImagenes.setInt(1, c.getInt("IdCristal"));
                    ResultSet imagenes = psImagenes.executeQuery();
                    while (imagenes.next()) {
                        Image imagen = Image.getInstance(new URL("http://" + DBHelper.SERVIDOR + "/" + imagenes.getString("Ruta")));
                        // scaleToFit keeps the aspect ratio inside a 300 by 300 box, e.g. a
                        // 640x480 photo becomes 300x225.
                        imagen.scaleToFit(300, 300);
                        documento.add(imagen);
                    }
                }
            }
        } finally {
            // Runs also when a query or a photo fails, so the file is closed with what was added
            // so far and the connection is released.
            documento.close();
            connection.close();
        }
    }

    /**
     * Adds a line when at least one side is positive. Doubles print with a decimal point, so 1200
     * and 800 show as "1200.0x800.0".
     */
    private static void Medida(Document documento, String texto, double alto, double ancho) {
        if (alto > 0 || ancho > 0) {
            documento.add(new Paragraph(texto + " (Alto x Ancho): " + alto + "x" + ancho));
        }
    }
}
