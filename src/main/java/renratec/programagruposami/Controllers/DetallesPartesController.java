/*
 * Shows one record of the Partes table in a JavaFX window and lets the user edit its client's
 * contacts, export a PDF and download the images of its glass entries. CargarPartesDeTrabajo is
 * the one loader: it reads the part by idParte, follows IdCliente, IdDireccion and IdAsignacion to
 * fill cached fields and labels, and refills the contact, status and glass tables. Each contact
 * insert, update or delete calls it again so the tables match the database. The handlers built in
 * initialize read the cached compania, siniestro, idParte and IdClienteLista, so they act on
 * whichever part was loaded last; ObtenerId sets idParte and reloads.
 */
package renratec.programagruposami.Controllers;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import renratec.programagruposami.Models.ContactosModel;
import renratec.programagruposami.Models.CristalesModel;
import renratec.programagruposami.Models.EstadosModel;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.PDFCreator;

public class DetallesPartesController {
    private static final String SERVIDOR =  DBHelper.SERVIDOR;

    @FXML
    Label labelSuperior;
    @FXML
    Label LabelCompania;
    @FXML
    Label LabelSiniestro;
    @FXML
    Label LabelNombre;
    @FXML
    Label LabelApellidos;
    @FXML
    Label labelRazonSocial;
    @FXML
    Label LabelDireccion;
    @FXML
    Label LabelPoblacion;
    @FXML
    Label labelCodigoPostal;
    @FXML
    Label labelComentario;
    @FXML
    Label labelAsignacion;
    @FXML
    Label LabelFechaEntrada;

    @FXML
    TableView<ContactosModel> tablaContacto;
    @FXML
    TableColumn<ContactosModel, String> tableCtipo;
    @FXML
    TableColumn<ContactosModel, String> tableCvalor;
    @FXML
    TableColumn<ContactosModel, String> tableCprincipal;

    /**
     * Created once and reused: each reload clears it and adds the fresh rows, so a table already
     * showing this list updates in place.
     */
    ObservableList<ContactosModel> observableListContactos = FXCollections.observableArrayList();

    @FXML
    TableView<EstadosModel> tablaEstado;
    @FXML
    TableColumn<EstadosModel, String> tablaEestado;
    @FXML
    TableColumn<EstadosModel, Date> tablaEfecha;

    /**
     * Same reuse as the contact list: cleared and refilled on every reload.
     */
    ObservableList<EstadosModel> observableListEstados = FXCollections.observableArrayList();

    @FXML
    TableView<CristalesModel> tablaCristales;
    @FXML
    TableColumn<CristalesModel, Integer> ColumnaIdCristales;
    @FXML
    TableColumn<CristalesModel, String> ColumnaCristales;

    /**
     * Same reuse as the contact list; each entry carries the glass id and one joined description
     * string.
     */
    ObservableList<CristalesModel> observableListCristales = FXCollections.observableArrayList();

    public Button exportarPDF;

    /**
     * Key of the shown part; every query and the PDF export use it, and it only changes through
     * ObtenerId.
     */
    int idParte;
    /**
     * compania and siniestro also name the export folder and the files written into it, so they
     * must be loaded before export or download.
     */
    String compania;
    String siniestro;
    String nombre;
    String apellidos;
    String razonSocial;
    String direccion;
    String poblacion;
    String codigoPostal;
    String comentario;
    /**
     * Holds IdTrabajador read from Asignaciones, not a display value; labelAsignacion shows
     * nombreUsuario instead.
     */
    int asignacion;
    String fechaEntrada;
    String nombreUsuario;
    /**
     * Client id from the loaded part; the contact query and the new-contact insert both use it, so
     * new contacts attach to the part's client.
     */
    int IdClienteLista;
    int IdDireccionLista;
    int IdAsignacionLista;

    /**
     * Shared by CargarPartesDeTrabajo and the modify and delete handlers, which each assign a
     * fresh connection to it before use.
     */
    Connection connection;

    public void initialize(){
        try {
            ObtenerId(idParte);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //Menus Contextuales para los Contactos y los Cristales.
        ContextMenu contextMenuNuevoContacto = new ContextMenu();
        // Three menus: one for adding when no contact row is hit, one for modifying or deleting a
        // hit contact, and one for downloading a glass entry's images.
        ContextMenu contextMenuModificarContacto = new ContextMenu();
        ContextMenu contextMenuDescargar = new ContextMenu();

        MenuItem nuevo = new MenuItem(" Añadir Nuevo Contacto ");
        MenuItem modificarContacto = new MenuItem(" Modificar Contacto ");
        MenuItem eliminarContacto = new MenuItem(" Eliminar Contacto ");
        MenuItem menuDescargar = new MenuItem(" Descargar Imagenes ");

        contextMenuNuevoContacto.getItems().addAll(nuevo);
        contextMenuModificarContacto.getItems().addAll(modificarContacto, eliminarContacto);
        contextMenuDescargar.getItems().addAll(menuDescargar);

        // Asks for a phone number and inserts it as a non-principal contact of type "Telefono" for
        // IdClienteLista. If the dialog is cancelled the Optional is empty and nothing is written.
        nuevo.setOnAction((ActionEvent actionEvent) -> {
            TextInputDialog textInputDialog = new TextInputDialog("");
            textInputDialog.setTitle("Añade el telefno");

            Optional<String> optionalS = textInputDialog.showAndWait();
            optionalS.ifPresent(s -> {
                // This local connection hides the shared field; try-with-resources closes it even
                // when the insert throws.
                Connection connection = DBHelper.getConnection();
                if (connection != null) {
                    try (connection) {

                        String queryInsertContacto = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                        PreparedStatement psInsertTelefono1 = connection.prepareStatement(queryInsertContacto);
                        psInsertTelefono1.setInt(1, IdClienteLista);
                        psInsertTelefono1.setString(2, "Telefono");
                        // getResult holds the same text as s here, since ifPresent only runs for a
                        // confirmed dialog.
                        psInsertTelefono1.setString(3, textInputDialog.getResult());
                        psInsertTelefono1.setBoolean(4, false);

                        psInsertTelefono1.executeUpdate();

                        connection.close();
                        // Reloads the whole part so the contact table shows the new row; it opens
                        // its own connection through the shared field.
                        CargarPartesDeTrabajo();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        });

        // Opens a dialog prefilled with the selected contact's current value and writes the edited
        // text back to that contact's Valor. Only the right-click menu for a filled row offers
        // this item, so a row is selected by the time it runs.
        modificarContacto.setOnAction((ActionEvent actionEvent) -> {
            String valor1 = tablaContacto.getSelectionModel().getSelectedItem().getValor();

            TextInputDialog textInputDialog = new TextInputDialog(valor1);
            textInputDialog.setTitle("Modificar el telefno");

            Optional<String> optionalS = textInputDialog.showAndWait();
            optionalS.ifPresent(s -> {
                try {
                    connection = DBHelper.getConnection();

                    if (connection != null) {
                        // The row is matched on the IdContacto of the row that is still selected;
                        // only the new value is bound as a parameter.
                        PreparedStatement psContacto = connection.prepareStatement("UPDATE Contactos SET Valor = ? WHERE Contactos.IdContacto = "+tablaContacto.getSelectionModel().getSelectedItem().getIdContacto());
                        psContacto.setString(1, textInputDialog.getResult());
                        psContacto.executeUpdate();
                        connection.close();
                    }
                    // Runs after the update even when no connection was obtained, so the tables
                    // are reloaded in both cases.
                    CargarPartesDeTrabajo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });

        eliminarContacto.setOnAction((ActionEvent actionEvent) -> {
            // A contact id of 0 skips the delete after confirmation.
            int idContacto = tablaContacto.getSelectionModel().getSelectedItem().getIdContacto();

            // The confirmation dialog shows the contact's type and value, e.g. "Telefono" and its
            // number, so the user sees which row will go.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Eliminar Contacto");
            alert.setHeaderText("¿Estas seguro que quieres eliminar el contacto?");
            alert.setContentText(tablaContacto.getSelectionModel().getSelectedItem().getTipo()+" "+tablaContacto.getSelectionModel().getSelectedItem().getValor());

            Optional<ButtonType> option = alert.showAndWait();

            // Only OK deletes; after a successful delete the part is reloaded so the row
            // disappears from the table.
            if (option.get() == ButtonType.OK) {
                System.out.println(idContacto);
                if(idContacto != 0){
                    try {
                        connection = DBHelper.getConnection();
                        if(connection != null){
                            PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM Contactos WHERE IdContacto = "+ tablaContacto.getSelectionModel().getSelectedItem().getIdContacto());
                            preparedStatement.execute();
                            connection.close();
                        }
                        CargarPartesDeTrabajo();
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                }
            }
        });

        // A right press on the table while nothing is selected offers only "Añadir Nuevo
        // Contacto".
        tablaContacto.setOnMousePressed(mouseEvent -> {
            if(tablaContacto.getSelectionModel().isEmpty() && mouseEvent.isSecondaryButtonDown()){
                System.out.println("Si");
                contextMenuNuevoContacto.show(tablaContacto, mouseEvent.getScreenX(), mouseEvent.getScreenY());
            }
        });

        // Each row decides which menu a right press shows: an empty row gets the add menu and a
        // filled row gets modify and delete. The other menu is hidden first so at most one is
        // visible. A left press hides both.
        tablaContacto.setRowFactory(tableView -> {
            final TableRow<ContactosModel> row = new TableRow<>();
            row.setOnMousePressed((MouseEvent event) -> {
                if (row.isEmpty() && event.isSecondaryButtonDown()) {
                    contextMenuModificarContacto.hide();
                    contextMenuNuevoContacto.show(tablaContacto, event.getScreenX(), event.getScreenY());
                }
                if (!row.isEmpty() && event.isSecondaryButtonDown()) {
                    contextMenuNuevoContacto.hide();
                    contextMenuModificarContacto.show(tablaContacto, event.getScreenX(), event.getScreenY());
                }
                if (event.isPrimaryButtonDown()) {
                    contextMenuNuevoContacto.hide();
                    contextMenuModificarContacto.hide();
                }
            });
            return row;
        });

        // Builds the folder "C:\PDFS\<compania> <siniestro>" and the file "Medicion <compania>
        // <siniestro>.pdf" inside it, e.g. compania "A" and siniestro "7" give C:\PDFS\A
        // 7\Medicion A 7.pdf. mkdirs also creates C:\PDFS if it is absent. PDFCreator then writes
        // the PDF for idParte to that path, and the file is opened even if writing it failed.
        exportarPDF.setOnMouseClicked(event -> {
            String ruta = "C:\\PDFS\\" + compania+" "+siniestro;
            String archivo = "C:\\PDFS\\" + compania+" "+siniestro+"\\Medicion " + compania + " " + siniestro + ".pdf";
            File file = new File(archivo);
            File ruta1 = new File(ruta);

            if(!ruta1.exists()){
                ruta1.mkdirs();
            }

            // An empty file is created first, so the path exists before PDFCreator writes to it.
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                PDFCreator.CrearPDF(archivo, idParte);
            } catch (IOException | SQLException e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }

            // Opens the PDF with the system's default viewer. Failures are shown in labelSuperior
            // so the user sees them without a console.
            // Opened from another thread: from the JavaFX thread, Desktop blocks on Linux.
            new Thread(() -> {
            if (Desktop.isDesktopSupported()){
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.open(file);
                } catch (IOException e) {
                    Platform.runLater(() -> labelSuperior.setText(e.toString()+" ERROR"));
                    e.printStackTrace();
                }
            }
            }).start();
        });

        // Each glass row reacts to mouse presses. A double left click on a filled row opens the
        // glass detail window. A right press on a filled row shows the download menu, and any
        // press on an empty row hides it.
        tablaCristales.setRowFactory(tableView -> {
            final TableRow<CristalesModel> row = new TableRow<>();
            row.setOnMousePressed((MouseEvent mouseEvent) ->{
                if (mouseEvent.isPrimaryButtonDown() && mouseEvent.getClickCount() == 2) {
                    if(!row.isEmpty()) {
                        System.out.println(tablaCristales.getSelectionModel().getSelectedItem().getIdCristal());
                        try {
                            //Loader Detalles del Cristal
                            FXMLLoader fxmlLoader2 = new FXMLLoader(DetallesPartesController.class.getClassLoader().getResource("DetallesCristal.fxml"));
                            // The new window is shown before the controller gets its id, so its
                            // first frame is drawn before ObtenerIdCristal runs.
                            Parent parent = fxmlLoader2.load();
                            Stage stage = new Stage();
                            stage.setScene(new Scene(parent));
                            stage.show();
                            DetallesCristalController detallesCristalController = fxmlLoader2.getController();
                            // The detail controller receives the glass id together with this
                            // part's compania and siniestro.
                            detallesCristalController.ObtenerIdCristal(tablaCristales.getSelectionModel().getSelectedItem().getIdCristal(),compania, siniestro);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                if(row.isEmpty() && mouseEvent.isSecondaryButtonDown()){
                    contextMenuDescargar.hide();
                }
                if(!row.isEmpty() && mouseEvent.isSecondaryButtonDown()){
                    contextMenuDescargar.hide();
                    // Hiding first lets a second right press move the menu to the new pointer
                    // position. The menu is anchored to tablaContacto, but it appears at the
                    // pointer's screen coordinates.
                    contextMenuDescargar.show(tablaContacto, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                }
                if(row.isEmpty() && mouseEvent.isPrimaryButtonDown()){
                    contextMenuDescargar.hide();
                }
            });
            return row;
        });

        // Reads every Imagenes row of the selected glass and downloads each one into the part's
        // folder under C:\PDFS. With zero rows the loop never runs, so no folder is created or
        // opened.
        menuDescargar.setOnAction(actionEvent -> {
            Connection connection = DBHelper.getConnection();
            if(connection != null){
                try (connection) {
                    PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Imagenes WHERE IdCristal = ?");
                    preparedStatement.setInt(1, tablaCristales.getSelectionModel().getSelectedItem().getIdCristal());
                    ResultSet resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()){
                        String ruta = resultSet.getString("Ruta");
                        String categoria = resultSet.getString("Categoria");

                        String imagen = "http://"+SERVIDOR+"/"+ruta;
                        String directorio = "C:\\PDFS\\"+compania+" "+siniestro;
                        // Name pattern "<compania> <siniestro> <Categoria> <millis>.jpg": the
                        // current time in milliseconds keeps a repeated download from overwriting
                        // earlier files of the same category.
                        String archivo = "C:\\PDFS\\"+compania+" "+siniestro+"\\"+compania+" "+siniestro+" "+categoria+" "+System.currentTimeMillis()+".jpg";

                        File ruta1 = new File(directorio);
                        if(!ruta1.exists()){
                            ruta1.mkdirs();
                        }

                        // A failed image download is printed and the loop continues with the next
                        // row, so one bad URL does not stop the rest.
                        try {
                            savedImage(imagen, archivo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The folder is opened once, after the last image has been saved.
                        // Opened from another thread: from the JavaFX thread, Desktop blocks on Linux.
                        if (resultSet.isLast()) {
                        new Thread(() -> {
                        if (Desktop.isDesktopSupported()){
                            Desktop desktop = Desktop.getDesktop();
                            try {
                                desktop.open(new File(directorio));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        }).start();
                        }
                    }
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the URL's content to destinationFile in 2048-byte chunks. Only the bytes actually
     * read are written, and read returns -1 at end of stream. An existing file is overwritten.
     * Both streams are closed, also when the copy fails.
     */
    public void savedImage(String imageUrl, String destinationFile) throws IOException {
        URL url = new URL(imageUrl);
        try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(destinationFile)) {
            byte[] b = new byte[2048];
            int length;

            while ((length = is.read(b)) != -1) {
                os.write(b, 0, length);
            }
        }
    }

    /**
     * Public entry point for showing a part: it stores the id, then reloads every cached field,
     * label and table for it.
     */
    public void ObtenerId(int id) throws SQLException {
        idParte = id;
        CargarPartesDeTrabajo();
    }

    /**
     * Runs the queries in a fixed order: the part, then its client, address and assignment (plus
     * the assigned worker's Usuario), then the contacts, statuses and glass entries. The lookups
     * depend on ids read from the part row, so that row must come first. If no part row matches,
     * none of the cached fields change, and the labels below show the previously loaded part or
     * null.
     */
    private void CargarPartesDeTrabajo() throws SQLException {
        connection = DBHelper.getConnection();
        if(connection != null){

            try {

                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes WHERE IdParte = ? ");
                preparedStatement.setInt(1, idParte);
                ResultSet resultSet = preparedStatement.executeQuery();
                // Everything below depends on the part row; a missing client, address or
                // assignment row leaves the matching fields from the previous load.
                if(resultSet.next()){
                    compania = resultSet.getString("Compania");
                    siniestro = resultSet.getString("Siniestro");
                    comentario = resultSet.getString("Comentario");
                    fechaEntrada = resultSet.getString("FechaAlta");
                    IdClienteLista = resultSet.getInt("IdCliente");
                    IdDireccionLista = resultSet.getInt("IdDireccion");
                    IdAsignacionLista = resultSet.getInt("IdAsignacion");

                    String queryClientes = "SELECT * FROM Clientes WHERE IdCliente = ?";
                    PreparedStatement preparedStatementClientes = connection.prepareStatement(queryClientes);
                    preparedStatementClientes.setInt(1, IdClienteLista);
                    ResultSet resultSetClientes = preparedStatementClientes.executeQuery();
                    if(resultSetClientes.next()){
                        nombre = resultSetClientes.getString("Nombre");
                        apellidos = resultSetClientes.getString("Apellidos");
                        razonSocial = resultSetClientes.getString("RazonSocial");
                    }

                    String queryDireccion = "SELECT * FROM Direcciones WHERE IdDireccion = ?";
                    PreparedStatement preparedStatementDireccion = connection.prepareStatement(queryDireccion);
                    preparedStatementDireccion.setInt(1, IdDireccionLista);
                    ResultSet resultSetDireccion = preparedStatementDireccion.executeQuery();
                    if(resultSetDireccion.next()){
                        direccion = resultSetDireccion.getString("Direccion");
                        poblacion = resultSetDireccion.getString("Poblacion");
                        codigoPostal = resultSetDireccion.getString("CodigoPostal");
                    }

                    String queryAsignacion = "SELECT * FROM Asignaciones WHERE IdAsignacion = ?";
                    PreparedStatement preparedStatementAsignacion = connection.prepareStatement(queryAsignacion);
                    preparedStatementAsignacion.setInt(1, IdAsignacionLista);
                    ResultSet resultSetAsignacion = preparedStatementAsignacion.executeQuery();
                    if(resultSetAsignacion.next()){
                        asignacion = resultSetAsignacion.getInt("IdTrabajador");
                        String queryUsuario = "SELECT * FROM Trabajadores WHERE IdTrabajador = ?";
                        PreparedStatement preparedStatementUsuario = connection.prepareStatement(queryUsuario);
                        preparedStatementUsuario.setInt(1, asignacion);
                        ResultSet resultSetUsuario = preparedStatementUsuario.executeQuery();
                        if(resultSetUsuario.next()) nombreUsuario = resultSetUsuario.getString("Usuario");
                    }
                    String queryContactos = "SELECT * FROM Contactos WHERE IdCliente = ? ";
                    preparedStatement = connection.prepareStatement(queryContactos);
                    preparedStatement.setInt(1, IdClienteLista);
                    resultSet = preparedStatement.executeQuery();
                    // The list is cleared before refilling. setItems is only reached when at least
                    // one row comes back; with zero rows the table keeps whatever list it had.
                    observableListContactos.clear();
                    while (resultSet.next()){
                        observableListContactos.add(new ContactosModel(
                                resultSet.getInt("IdContacto"),
                                resultSet.getString("Tipo"),
                                resultSet.getString("Valor"),
                                resultSet.getBoolean("Principal")
                        ));
                        tablaContacto.setItems(observableListContactos);
                    }

                    String queryEstados = "SELECT * FROM Estados WHERE IdParte = ? ";
                    preparedStatement = connection.prepareStatement(queryEstados);
                    preparedStatement.setInt(1, idParte);
                    resultSet = preparedStatement.executeQuery();
                    observableListEstados.clear();
                    while (resultSet.next()){
                        observableListEstados.add(new EstadosModel(
                                resultSet.getDate("Fecha"),
                                resultSet.getString("Estado")
                        ));
                        tablaEstado.setItems(observableListEstados);
                    }

                    String queryCristales = "SELECT * FROM GrupoSami.Cristales WHERE IdParte = ? ";
                    PreparedStatement preparedStatementCristales = connection.prepareStatement(queryCristales);
                    preparedStatementCristales.setInt(1, idParte);
                    ResultSet resultSetCristales = preparedStatementCristales.executeQuery();
                    observableListCristales.clear();
                    while (resultSetCristales.next()){
                        int idCristal = resultSetCristales.getInt("IdCristal");
                        String rotura = resultSetCristales.getString("Rotura");
                        String material = resultSetCristales.getString("Material");
                        String tipo = resultSetCristales.getString("Tipo");
                        String construccion = resultSetCristales.getString("Construccion");
                        String posicion = resultSetCristales.getString("Posicion");

                        // The five glass columns are joined with single spaces into one
                        // description, e.g. Rotura "R", Material "M", Tipo "T", Construccion "C"
                        // and Posicion "P" give "R M T C P".
                        observableListCristales.add(new CristalesModel(
                                idCristal,
                                rotura+" "+material+" "+tipo+" "+construccion+" "+posicion
                        ));
                        tablaCristales.setItems(observableListCristales);
                    }
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }

            // The labels are set outside the try, so they are written even after a SQL error,
            // using whatever the fields hold at that point.
            LabelCompania.setText(compania);
            LabelSiniestro.setText(siniestro);
            LabelNombre.setText(nombre);
            LabelApellidos.setText(apellidos);
            labelRazonSocial.setText(razonSocial);
            LabelDireccion.setText(direccion);
            LabelPoblacion.setText(poblacion);
            labelCodigoPostal.setText(codigoPostal);
            labelComentario.setText(comentario);
            labelAsignacion.setText(nombreUsuario);
            LabelFechaEntrada.setText(fechaEntrada);

            // PropertyValueFactory reads each cell by reflection from the model, using the
            // property name given here, e.g. "IdCristal" for the id column. These factories are
            // set again on every reload, which has no further effect.
            ColumnaIdCristales.setCellValueFactory(new PropertyValueFactory<CristalesModel, Integer>("IdCristal"));
            ColumnaCristales.setCellValueFactory(new PropertyValueFactory<CristalesModel, String>("Rotura"));

            tableCtipo.setCellValueFactory(new PropertyValueFactory<ContactosModel, String>("Tipo"));
            tableCvalor.setCellValueFactory(new PropertyValueFactory<ContactosModel, String>("Valor"));
            tableCprincipal.setCellValueFactory(new PropertyValueFactory<ContactosModel, String>("Principal"));

            tablaEfecha.setCellValueFactory(new PropertyValueFactory<EstadosModel, Date>("Fecha"));
            tablaEestado.setCellValueFactory(new PropertyValueFactory<EstadosModel, String>("Estado"));
            // Reached only when the try finished or its SQLException was caught and printed; any
            // other exception skips this close.
            connection.close();
        }

    }
}
