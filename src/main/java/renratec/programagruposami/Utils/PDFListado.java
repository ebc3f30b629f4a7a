/*
 * Builds a landscape A4 PDF table of partes from one grouped query, using one connection that is
 * closed with the document in the finally block. A heading row repeats on each page. Each result
 * row fills eleven cells in the header's order. Null values print as empty cells, and a missing
 * estado or worker is replaced by placeholder text.
 */
package renratec.programagruposami.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the printed list: the open partes of the main table, one row per parte with its
 * encargos joined by line breaks.
 */
public class PDFListado {

    public static void CrearListadoPartesPdf(String archivo) throws SQLException, FileNotFoundException {
        // Body and header fonts are both 7 pt so that eleven columns fit the page width.
        Font letra = FontFactory.getFont(FontFactory.HELVETICA, 7);
        Font cabecera = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 7);
        // Landscape A4 with 20-point margins on each side.
        Document documento = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
        PdfWriter.getInstance(documento, new FileOutputStream(archivo));
        documento.open();
        Connection connection = DBHelper.getConnection();
        try {
            documento.add(new Paragraph("Listado de partes", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            // Relative column widths, 84 units in all; Descripción takes the largest share, 14 of
            // 84, since it holds all of a parte's encargos.
            PdfPTable tabla = new PdfPTable(new float[]{3, 6, 6, 8, 8, 10, 7, 14, 6, 8, 8});
            tabla.setWidthPercentage(100);
            // The first row is a header repeated at the top of each page the table spans.
            tabla.setHeaderRows(1);
            for (String titulo : new String[]{"Id", "Compañía", "Siniestro", "Nombre", "Apellidos", "Dirección", "Población", "Descripción", "Estado", "Asignación", "Fecha"}) {
                tabla.addCell(new Phrase(titulo, cabecera));
            }
            // The same partes as the main list: the ones not Finalizado, and those with neither
            // estado nor asignación.
            ResultSet resultSet = connection.prepareStatement("SELECT Partes.IdParte, Partes.Compania, Partes.Siniestro, " +
                    "Clientes.Nombre, Clientes.Apellidos, Clientes.RazonSocial, Direcciones.Direccion, Direcciones.Poblacion, " +
                    "Estados.Estado, Trabajadores.Usuario, Partes.FechaAlta, " +
                    "GROUP_CONCAT(Encargos.Descripcion ORDER BY Encargos.IdEncargo SEPARATOR '\\n') AS Descripcion FROM Partes " +
                    "LEFT JOIN Estados ON Partes.IdEstado = Estados.IdEstado " +
                    "LEFT JOIN Asignaciones ON Partes.IdAsignacion = Asignaciones.IdAsignacion " +
                    "LEFT JOIN Clientes ON Partes.IdCliente = Clientes.IdCliente " +
                    "LEFT JOIN Direcciones ON Partes.IdDireccion = Direcciones.IdDireccion " +
                    "LEFT JOIN Trabajadores ON Asignaciones.IdTrabajador = Trabajadores.IdTrabajador " +
                    "LEFT JOIN Encargos ON Encargos.IdParte = Partes.IdParte " +
                    "WHERE Estados.Estado <> 'Finalizado' OR Partes.IdEstado = 0 AND Partes.IdAsignacion = 0 " +
                    "GROUP BY Partes.IdParte ORDER BY Partes.IdParte DESC").executeQuery();
            // Rows arrive newest first by IdParte, one per parte because of GROUP BY. GROUP_CONCAT
            // joins that parte's encargos in IdEncargo order with newlines, and gives null when
            // there are none, which becomes an empty cell.
            while (resultSet.next()) {
                // A client with no Nombre is shown as a company: RazonSocial fills the Nombre
                // column and Apellidos is left blank.
                boolean empresa = resultSet.getString("Nombre") == null || resultSet.getString("Nombre").isEmpty();
                String usuario = resultSet.getString("Usuario");
                String estado = resultSet.getString("Estado");
                // The array order must match the header titles, eleven values for eleven columns,
                // because PdfPTable fills cells in sequence; one value missing would shift every
                // later cell of the table.
                for (String valor : new String[]{resultSet.getString("IdParte"), resultSet.getString("Compania"), resultSet.getString("Siniestro"),
                        empresa ? resultSet.getString("RazonSocial") : resultSet.getString("Nombre"), empresa ? "" : resultSet.getString("Apellidos"),
                        resultSet.getString("Direccion"), resultSet.getString("Poblacion"), resultSet.getString("Descripcion"),
                        estado == null || estado.isEmpty() ? " - Sin Estado - " : estado,
                        usuario == null || usuario.isEmpty() ? " - Sin Asignacion - " : usuario, resultSet.getString("FechaAlta")}) {
                    // Null columns, such as those of a missing client or address, become empty
                    // cells instead of the text null.
                    tabla.addCell(new Phrase(valor == null ? "" : valor, letra));
                }
            }
            // The table is added only after the loop, so an SQL error during the rows leaves it
            // out while the finally block still closes the document.
            documento.add(tabla);
        } finally {
            documento.close();
            connection.close();
        }
    }
}
