/*
 * Shows the open work orders (partes) from the database in a sortable, searchable table, and opens
 * the windows that create, assign, modify or show them. start loads the FXML, and FXMLLoader then
 * calls initialize. initialize fills the table with Lista, wires the buttons, function keys, row
 * clicks and context menu, and ends with Buscador to put the search filter on. Lista refills one
 * shared observable list, and Buscador wraps that list in a new filter and sort. Each action that
 * writes to the database (the PDF flag, a new encargo, a delete) then calls Lista and Buscador in
 * that order, so the table shows the new rows through a fresh filter.
 */
package renratec.programagruposami;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import renratec.programagruposami.Controllers.CristalesSinPartesController;
import renratec.programagruposami.Controllers.DetallesPartesController;
import renratec.programagruposami.Controllers.ListadoAsignacionController;
import renratec.programagruposami.Controllers.ModificarPartesController;
import renratec.programagruposami.Controllers.NuevoParteController;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.PDFCreator;
import renratec.programagruposami.Utils.PDFListado;
import renratec.programagruposami.Utils.Poblaciones;

public class ListadoGeneralController extends Application {

    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    LocalTime time = LocalTime.now();
    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");

    @FXML
    private AnchorPane anchorPane;
    @FXML
    private TableView<PartesModel> tablax;
    @FXML
    private TableColumn<PartesModel, Integer> tablaId;
    @FXML
    private TableColumn<PartesModel, String> tablaCompania;
    @FXML
    private TableColumn<PartesModel, String> tablaSiniestro;
    @FXML
    private TableColumn<PartesModel, String> tablaNombre;
    @FXML
    private TableColumn<PartesModel, String> tablaApellidos;
    @FXML
    private TableColumn<PartesModel, String> tablaDireccion;
    @FXML
    private TableColumn<PartesModel, String> tablaPoblacion;
    @FXML
    private TableColumn<PartesModel, String> tablaTelefono;
    @FXML
    private TableColumn<PartesModel, String> tablaDescripcion;
    @FXML
    private TableColumn<PartesModel, String> tablaEstado;
    @FXML
    private TableColumn<PartesModel, Integer> columnaPdf;
    @FXML
    private TableColumn<PartesModel, String> tablaComentario;
    @FXML
    private TableColumn<PartesModel, String> tablaAsignacion;
    @FXML
    private TableColumn<PartesModel, String> tablaFechaEntrada;
    @FXML
    private TextField textBusqueda;
    @FXML
    private TextField textBusquedaDatosPersonales;
    @FXML
    private Label labelNovedades;
    @FXML
    private Button botonNuevoParte;
    @FXML
    private Button botonAsignarPartes;
    @FXML
    private Button botonImprimirLista;
    @FXML
    private Button botonCristalSinParte;
    @FXML
    private Button botonRecargarLista;


    /**
     * Province names from Poblaciones; posible1 holds the same names in a HashSet for
     * constant-time membership checks, and any duplicate in the array becomes one entry.
     */
    private String[] posible = Poblaciones.Provincias;
    private Set<String> posible1 = new HashSet<String>(Arrays.asList(posible));

    /**
     * JDBC objects shared by Lista and Eliminar. Lista assigns connection on each reload and
     * closes it when it has read the rows.
     */
    String query = null;


    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    /**
     * The one backing list for the table. Lista clears and refills it in place, so the filtered
     * lists that Buscador builds over it see the new rows.
     */
    ObservableList<PartesModel> partesModelObservableList = FXCollections.observableArrayList();
    /**
     * The search-field listener that is attached now, kept so that Buscador can detach it before
     * it attaches the next one. Without it, each reload would add one more listener, and each
     * would drive an older filter.
     */
    ChangeListener<String> listenerBusqueda;


    /**
     * Shows a non-modal "starting" alert while the FXML loads. The finally block closes it whether
     * loading works or fails. A raw launch argument equal to "principal" selects Principal.fxml,
     * and anything else selects listadoGeneral.fxml. Both are found at the classpath root. On
     * failure the stage is never shown, and a modal error alert shows the exception text.
     */
    public void start(Stage stage) throws Exception {

        Alert cargando = new Alert(Alert.AlertType.CONFIRMATION);
        cargando.setTitle("Grupo Sami  1980");
        cargando.setHeaderText("");
        cargando.setContentText("Iniciando la aplicación...");
        cargando.show();
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(ListadoGeneralController.class.getClassLoader().getResource(getParameters().getRaw().contains("principal") ? "Principal.fxml" : "listadoGeneral.fxml"));
            Scene scene = new Scene(fxmlLoader.load());
            stage.setTitle("Grupo Sami 1980");
            stage.setScene(scene);
            stage.setMaximized(true);
            stage.show();
        } catch (Exception e) {
            Alert error = new Alert(Alert.AlertType.ERROR);
            error.setTitle("Grupo Sami 1980");
            error.setHeaderText("");
            error.setContentText("Error al cargar los datos. \nEl error " + e.toString());
            error.showAndWait();
        } finally {
            cargando.close();

        }
    }


    public void initialize() throws SQLException {


        labelNovedades.setText("25/01/2024 \n Puedes tabular en el formulario.");


        Lista();

        //utilizando la columnaPdf para cambiar el color de las celdas.
        columnaPdf.setCellFactory(column -> new TableCell<PartesModel, Integer>() {

            // Maps the Descargado value to text and colour: 0 gives "Existe" on tomato, 1 gives
            // "Descargado" on light green, 2 gives "No existe" on white. Any other value is not
            // restyled here; empty cells are cleared, so a reused cell shows no stale text.
            @Override
            public void updateItem(Integer item, boolean empty) {
                // TableCell requires super.updateItem first, so that the cell's item and empty
                // state are updated before the cell is restyled.
                super.updateItem(item, empty);
                if ((item != null && !empty) && (item == 0)) {
                    setText("Existe");
                    setStyle("-fx-background-color: tomato");
                }
                if ((item != null && !empty) && (item == 1)) {
                    setText("Descargado");
                    setStyle("-fx-background-color: lightGreen");
                }
                if ((item != null && !empty) && (item == 2)) {
                    setText("No existe");
                    setStyle("-fx-background-color: WHITE");
                }
                if (item == null || empty) {
                    setText(null);
                    setStyle("");
                }

            }
        });

        // The button and F1 share NuevoParte. If the FXML fails to load, the IOException is
        // printed and no window opens.
        botonNuevoParte.setOnAction(event -> {
            try {
                NuevoParte();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        botonAsignarPartes.setOnAction(event -> {
            try {
                AsignarParte();
            } catch (IOException e) {
                e.printStackTrace();
            }

        });

       botonImprimirLista.setOnAction(event -> {
           // The list is always written to the same fixed path, C:\PDFS\Impreso.pdf. The folder is
           // created first when it is missing.
           String archivo = "C:\\PDFS\\" + "Impreso" + ".pdf";
           String carpeta = "C:\\PDFS";
           File ruta = new File(carpeta);
           if (!ruta.exists()) {
               ruta.mkdirs();
           }
           try {
               // The open thread only starts if CrearListadoPartesPdf returns normally. On
               // SQLException or FileNotFoundException the trace is printed and nothing is opened.
               PDFListado.CrearListadoPartesPdf(archivo);
               // Opened from another thread: from the JavaFX thread, Desktop blocks on Linux.
               new Thread(() -> {
               if (Desktop.isDesktopSupported()) {
                   Desktop desktop = Desktop.getDesktop();
                   try {
                       desktop.open(new File(archivo));
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               }).start();
           } catch (SQLException | FileNotFoundException ex) {
               ex.printStackTrace();
           }
       });

        // PendienteParte only throws IOException, but any exception is caught here, so a failure
        // prints a trace and no window opens.
        botonCristalSinParte.setOnAction(event -> {
            try {
                PendienteParte();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        botonRecargarLista.setOnAction(event -> {
            try {
                // The button is disabled for the reload and re-enabled in finally, even when Lista
                // throws. Lista runs before Buscador so that the new filter wraps the refilled
                // list.
                botonRecargarLista.setDisable(true);
                Lista();
                Buscador();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                botonRecargarLista.setDisable(false);
            }
        });

        //MENU CONTEXTUAL AL PULSAR SOBRE LA TABLA DE LOS PARTES.
        ContextMenu contextMenu = new ContextMenu();
        MenuItem crearPdf = new MenuItem(" Crear PDF ");
        MenuItem nuevoEncargo = new MenuItem(" Añadir Encargo ");
        MenuItem modificarParte = new MenuItem(" Modificar Parte ");
        MenuItem eliminar = new MenuItem(" Eliminar ");


        // The items appear in the menu in the order they are added here.
        contextMenu.getItems().addAll(crearPdf, nuevoEncargo, modificarParte, eliminar);

        //Pulsando el boton de crear Pdf
        crearPdf.setOnAction(event -> {
            // These menu actions read the selected row: the menu only opens when there is one.
            String compania = tablax.getSelectionModel().getSelectedItem().getCompania();
            String siniestro = tablax.getSelectionModel().getSelectedItem().getSiniestro();
            int idParte = tablax.getSelectionModel().getSelectedItem().getIdParte();
            try {
                CrearPdf(compania, siniestro, idParte);
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        });//Pulsando el boton de nuevo encargo
        // The EventHandler that NuevoEncargo returns is ignored. Only its side effects (dialog,
        // insert, reload) matter.
        nuevoEncargo.setOnAction(event -> {
            try {
                NuevoEncargo();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
        //Pulsando el boton de modificar parte
        modificarParte.setOnAction(event -> {
            try {
                ModificarParte();
            } catch (IOException | InterruptedException | SQLException e) {
                e.printStackTrace();
            }
        });
        //Pulsando el boton de Eliminar Parte
        eliminar.setOnAction(event -> {
            try {
                Eliminar();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });


        //PULSANDO SOBRE LA LISTA DE PARTES
        tablax.setEditable(true);
        // Each row handles its own presses. A double primary click on a non-empty row opens the
        // details window for the selected parte. A secondary press opens the context menu at the
        // pointer's screen position, when a parte is selected.
        tablax.setRowFactory(view -> {
            // A new row and handler are made for each row the table creates. The handler closes
            // over row, so row.isEmpty() refers to the row that was pressed.
            final TableRow<PartesModel> row = new TableRow<>();
            row.setOnMousePressed((MouseEvent event1) -> {
                if (event1.isPrimaryButtonDown()) {
                    if (event1.getClickCount() == 2) {
                        if (!row.isEmpty()) {
                            try {
                                // The details window is shown before ObtenerId is called, so its
                                // controller gets the id after its own FXML initialisation has
                                // run.
                                FXMLLoader fxmlLoader = new FXMLLoader(DetallesPartesController.class.getClassLoader().getResource("DetallesPartes.fxml"));
                                Parent root = fxmlLoader.load();
                                Stage stage = new Stage();
                                stage.setScene(new Scene(root));
                                stage.show();
                                DetallesPartesController detallesPartesController = fxmlLoader.getController();
                                detallesPartesController.ObtenerId(tablax.getSelectionModel().getSelectedItem().getIdParte());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The menu needs a selection because every menu action reads getSelectedItem().
                if (event1.isSecondaryButtonDown() && !tablax.getSelectionModel().isEmpty()) {
                    contextMenu.show(tablax, event1.getScreenX(), event1.getScreenY());
                }
            });
            return row;
        });

        // When a single click is reported with the primary button down, any open context menu is
        // hidden.
        tablax.setOnMouseClicked(event -> {
            if (event.isPrimaryButtonDown()) {
                if (event.getClickCount() == 1) {
                    contextMenu.hide();
                }
            }
        });


        // Replaces the raw list that Lista put on the table with the filtered, sorted view, and
        // attaches the first search listener.
        Buscador();


        // Key presses reach this pane when a node inside it does not consume them. F1 opens a new
        // parte, F2 opens assignment, F3 does nothing, and F5 does the same reload as
        // botonRecargarLista.
        anchorPane.setOnKeyPressed(new EventHandler<KeyEvent>() {


            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.F1) {
                    try {
                        NuevoParte();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (event.getCode() == KeyCode.F2) {
                    try {
                        AsignarParte();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (event.getCode() == KeyCode.F3) {

                }
                if (event.getCode() == KeyCode.F5) {
                    try {
                        botonRecargarLista.setDisable(true);
                        Lista();
                        Buscador();
                        System.out.println("F5");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        botonRecargarLista.setDisable(false);
                    }

                }

            }
        });


    }

    /**
     * Opens the cristales-without-parte window. No data is passed to it, and each call opens one
     * more window.
     */
    private void PendienteParte() throws IOException {

        FXMLLoader fxmlLoader = new FXMLLoader(CristalesSinPartesController.class.getClassLoader().getResource("VentanaSinPartes.fxml"));
        Parent parent = fxmlLoader.load();
        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }

    /**
     * Hides rows whose estado is exactly "Finalizado" (case-sensitive). Rows from Lista never have
     * a null estado, because Lista writes " - Sin Estado - " in its place. The new predicate
     * replaces the initial show-all one, and the sort is bound to the table's column order as in
     * Buscador.
     */
    private void FiltroEstado() {
        FilteredList<PartesModel> filteredData = new FilteredList<>(partesModelObservableList, p -> true);
        filteredData.setPredicate(partesModel -> {
            if (!partesModel.getEstado().equals("Finalizado")) {
                return true;
            }
            return false;
        });
        SortedList<PartesModel> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(tablax.comparatorProperty());
        tablax.setItems(sortedData);

    }


    /**
     * The folder and file names come from compania and siniestro. For example, "ABC" and "123"
     * give the folder C:\PDFS\ABC 123 and the file C:\PDFS\ABC 123\Medicion ABC 123.pdf. The
     * folder and an empty file are created if missing, and then the PDF is written into that file.
     */
    public void CrearPdf(String compania, String siniestro, int idParte) throws SQLException, IOException {

        String ruta = "C:\\PDFS\\" + compania + " " + siniestro;
        String archivo = "C:\\PDFS\\" + compania + " " + siniestro + "\\Medicion " + compania + " " + siniestro + ".pdf";
        File file = new File(archivo);
        File ruta1 = new File(ruta);
        if (!ruta1.exists()) {
            ruta1.mkdirs();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // If the full PDF fails with IOException or SQLException, the version without images
            // is written to the same file. Exceptions from that second attempt propagate to the
            // menu handler, which prints them.
            PDFCreator.CrearPDF(archivo, idParte);
        } catch (IOException | SQLException e) {
            e.printStackTrace();
            PDFCreator.CrearPDFSinImagenes(archivo, idParte);
        }

        //ABRIR PDF

        // Opened from another thread: from the JavaFX thread, Desktop blocks on Linux.
        new Thread(() -> {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }).start();
        //CAMBIA EL ESTADO DEL PDF Y PINTA LAS CELDAS

        try (Connection connection = DBHelper.getConnection()) {
            if (connection != null) {
                // idParte is an int, so only digits go into the SQL. Every Mediciones row for that
                // parte is flagged. If the parte has no medicion, no row changes, and after the
                // reload its cell still shows "No existe".
                String updateMedicion = "UPDATE Mediciones SET PdfDescargado = ?  WHERE `Mediciones`.`IdParte` = " + idParte + " ";
                PreparedStatement updateStatement = connection.prepareStatement(updateMedicion);
                updateStatement.setBoolean(1, Boolean.TRUE);
                updateStatement.execute();
                // The reload rereads PdfDescargado, so the PDF column is restyled through the cell
                // factory.
                Lista();
                Buscador();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the shared list in a new filter and sort and puts that on the table. Each call also
     * replaces the search field's listener with one for the new filter. The new filter starts by
     * showing every row, and it only narrows once the search text changes.
     */
    public void Buscador() {

        //BUSCADOR
        FilteredList<PartesModel> filteredData = new FilteredList<>(partesModelObservableList, p -> true);
        // Detaching the old listener stops the previous filtered list from being updated, so only
        // one filter reacts to typing.
        if (listenerBusqueda != null) {
            textBusqueda.textProperty().removeListener(listenerBusqueda);
        }
        listenerBusqueda = (observable, oldValue, newValue) -> {
            filteredData.setPredicate(partesDeTrabajoModel -> {
                // Empty or null search text lets every row through.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                // A row matches when its compania, siniestro, direccion, asignacion, poblacion,
                // apellidos or nombre contains the text, ignoring case. The first field that
                // matches returns true. For example, "sin asig" matches every unassigned parte,
                // because Lista stores " - Sin Asignacion - " as its asignacion.
                String lowerCaseFilter = newValue.toLowerCase();


                if (partesDeTrabajoModel.getCompania().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (partesDeTrabajoModel.getSiniestro().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (partesDeTrabajoModel.getDireccion().toLowerCase().contains(lowerCaseFilter)) {
                  return true;
                } else if (partesDeTrabajoModel.getAsignacion().toLowerCase().contains(lowerCaseFilter)) {
                   return true;
                } else if (partesDeTrabajoModel.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (partesDeTrabajoModel.getApellidos().toLowerCase().contains(lowerCaseFilter)) {
                   return true;
                } else if (partesDeTrabajoModel.getNombre().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });

        };
        textBusqueda.textProperty().addListener(listenerBusqueda);
        // Binding the sorted list's comparator to the table's comparator makes clicks on column
        // headers sort the filtered rows.
        SortedList<PartesModel> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(tablax.comparatorProperty());
        tablax.setItems(sortedData);

    }



    /**
     * Rebuilds the shared list from one query. Joining Encargos (and Mediciones) can return
     * several rows for one parte. ORDER BY IdParte keeps those rows together, and the loop merges
     * them into one model.
     */
    public void Lista() throws SQLException {
        partesModelObservableList.clear();
        connection = DBHelper.getConnection();
        if (connection != null) {
            try {

                // AND binds tighter than OR. A parte is listed when its estado is not
                // 'Finalizado', or when both IdEstado and IdAsignacion are '0'. A parte with no
                // matching estado has a NULL Estado, which fails the <> test in SQL, so it is
                // listed only through the second branch.
                query = "SELECT * " + "FROM Partes " + " LEFT JOIN Estados ON Partes.IdEstado = Estados.IdEstado" +
                        " LEFT JOIN Asignaciones ON Partes.IdAsignacion = Asignaciones.IdAsignacion" +
                        " LEFT JOIN Clientes ON Partes.IdCliente = Clientes.IdCliente" + " LEFT JOIN Direcciones ON Partes.IdDireccion = Direcciones.IdDireccion" +
                        " LEFT JOIN Trabajadores ON Asignaciones.IdTrabajador = Trabajadores.IdTrabajador" + " LEFT JOIN Mediciones ON Partes.IdParte = Mediciones.IdParte " +
                        " LEFT JOIN Encargos ON Encargos.IdParte = Partes.IdParte " +
                        " WHERE Estados.Estado <> 'Finalizado' OR Partes.IdEstado = '0' AND Partes.IdAsignacion = '0' " +
                        " ORDER BY Partes.IdParte DESC ";

                preparedStatement = connection.prepareStatement(query);
                resultSet = preparedStatement.executeQuery();
                PartesModel parte = new PartesModel();
                while (resultSet.next()) {
                    int idParte = resultSet.getInt("Partes.IdParte");
                    // A row with the same IdParte as the model being built adds its encargo
                    // description on a new line. For example, parte 7 with encargos "A" and "B"
                    // gets the description "A\nB".
                    if (idParte == parte.getIdParte()) {
                        String descripcionAnterior = parte.getDescripcion();
                        parte.setDescripcion(descripcionAnterior + "\n" + resultSet.getString("Encargos.Descripcion"));
                    } else {
                        parte = new PartesModel();
                        parte.setIdParte(resultSet.getInt("IdParte"));
                        parte.setCompania(resultSet.getString("Compania"));
                        parte.setSiniestro(resultSet.getString("Siniestro"));
                        // A client with an empty Nombre is shown by RazonSocial, and its apellidos
                        // are left blank.
                        if ((resultSet.getString("Clientes.Nombre").length() == 0)) {
                            parte.setNombre(resultSet.getString("Clientes.RazonSocial"));
                            parte.setApellidos("");
                        } else {
                            parte.setNombre(resultSet.getString("Clientes.Nombre"));
                            parte.setApellidos(resultSet.getString("Clientes.Apellidos"));
                        }
                        parte.setDireccion(resultSet.getString("Direccion"));
                        parte.setPoblacion(resultSet.getString("Poblacion"));
                        // A missing (LEFT JOIN NULL) or empty trabajador usuario becomes the " -
                        // Sin Asignacion - " text, so the column and the search always have a
                        // value.
                        if ((resultSet.getString("Trabajadores.Usuario") != null) && (!resultSet.getString("Trabajadores.Usuario").equals(""))) {
                            parte.setAsignacion(resultSet.getString("Trabajadores.Usuario"));
                        } else {
                            parte.setAsignacion(" - Sin Asignacion - ");
                        }
                        if ((resultSet.getString("Estados.Estado") != null) && (!resultSet.getString("Estados.Estado").equals(""))) {
                            parte.setEstado(resultSet.getString("Estados.Estado"));
                        } else {
                            parte.setEstado(" - Sin Estado - ");
                        }
                        parte.setFechaAlta(resultSet.getString("Partes.FechaAlta"));
                        parte.setComentario(resultSet.getString("Comentario"));
                        parte.setDescripcion(resultSet.getString("Encargos.Descripcion"));
                        // JDBC getInt returns 0 for SQL NULL, so a parte without a medicion gets 2
                        // ("No existe"). Otherwise PdfDescargado gives 0 ("Existe") or 1
                        // ("Descargado") in the PDF column.
                        if (resultSet.getInt("Mediciones.IdMedicion") != 0) {
                            parte.setDescargado(resultSet.getInt("Mediciones.PdfDescargado"));
                        } else {
                            parte.setDescargado(2);
                        }
                        partesModelObservableList.add(parte);

                    }
                }
                // The raw list is shown for now. Buscador, which callers run right after, replaces
                // it with the filtered view.
                tablax.setItems(partesModelObservableList);
            } catch (SQLException throwables) {
                // If the query fails, the trace is printed, and the list keeps any rows added
                // before the failure.
                throwables.printStackTrace();
            }
            // PropertyValueFactory looks up each value by name. For example, "IdParte" uses
            // idParteProperty() if present, or else getIdParte(). The factories are set again on
            // every reload, with the same result each time.
            tablaId.setCellValueFactory(new PropertyValueFactory<PartesModel, Integer>("IdParte"));
            tablaNombre.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Nombre"));
            tablaApellidos.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Apellidos"));
            tablaCompania.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Compania"));
            tablaSiniestro.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Siniestro"));
            tablaComentario.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Comentario"));
            tablaDireccion.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Direccion"));
            tablaPoblacion.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Poblacion"));
            tablaAsignacion.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Asignacion"));
            tablaEstado.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Estado"));
            tablaFechaEntrada.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("FechaAlta"));
            tablaDescripcion.setCellValueFactory(new PropertyValueFactory<PartesModel, String>("Descripcion"));
            columnaPdf.setCellValueFactory(new PropertyValueFactory<PartesModel, Integer>("Descargado"));
        }
        connection.close();
    }

    /**
     * The dialog opens with "Cristal de" already typed. Cancel leaves the Optional empty, so
     * nothing is inserted or reloaded. OK inserts an encargo for the selected parte, with
     * IdCristal and IdEstado 0, then reloads. It always returns null.
     */
    public EventHandler<ActionEvent> NuevoEncargo() throws SQLException {
        TextInputDialog textInputDialog = new TextInputDialog("Cristal de");
        textInputDialog.setTitle("Nueva Encargo");
        textInputDialog.setHeaderText("Inserta el nuevo Encargo");
        Optional<String> optionalS = textInputDialog.showAndWait();
        optionalS.ifPresent(s -> {
            try (Connection connection = DBHelper.getConnection()) {
                if (connection != null) {
                    String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                    PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                    psEncargo.setInt(1, tablax.getSelectionModel().getSelectedItem().getIdParte());
                    psEncargo.setInt(2, 0);
                    psEncargo.setInt(3, 0);
                    psEncargo.setString(4, textInputDialog.getResult());
                    psEncargo.executeUpdate();
                }
                // The reload runs even when no connection was obtained, so the table is refreshed
                // either way.
                Lista();
                Buscador();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return null;
    }

    /**
     * The id is read before the dialog opens, and the dialog names the parte by compania and
     * siniestro. The delete and the reload only happen when OK is pressed and the id is nonzero.
     * It returns null.
     */
    public EventHandler<ActionEvent> Eliminar() throws SQLException {
        int IdParte = tablax.getSelectionModel().getSelectedItem().getIdParte();
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Borrar");
        alert.setHeaderText("¿Estas seguro que quieres eliminar los datos?");
        alert.setContentText(tablax.getSelectionModel().getSelectedItem().getCompania() + " " + tablax.getSelectionModel().getSelectedItem().getSiniestro());
        Optional<ButtonType> option = alert.showAndWait();
        if ((option.get() == ButtonType.OK) && (IdParte != 0)) {
            try (Connection connection = DBHelper.getConnection()) {
                preparedStatement = connection.prepareStatement("DELETE FROM Partes WHERE IdParte = " + IdParte + " ");
                preparedStatement.execute();

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            Lista();
            Buscador();
        }
        return null;
    }

    /**
     * Each call opens a new, non-modal window for a new parte. No data is passed to it.
     */
    public void NuevoParte() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(NuevoParteController.class.getClassLoader().getResource("NuevoParte.fxml"));
        Parent parent = fxmlLoader.load();
        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }

    /**
     * Each call opens a new, non-modal assignment-list window. No data is passed to it.
     */
    public void AsignarParte() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(ListadoAsignacionController.class.getClassLoader().getResource("ListaAsignacion.fxml"));
        Parent parent = fxmlLoader.load();
        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
    }

    /**
     * As with the details window, the window is shown first, and then the selected parte's id is
     * handed to its controller.
     */
    public void ModificarParte() throws IOException, InterruptedException, SQLException {
        FXMLLoader fxmlLoader = new FXMLLoader(ModificarPartesController.class.getClassLoader().getResource("ModificarPartes.fxml"));
        Parent parent = fxmlLoader.load();
        Stage stage = new Stage();
        stage.setScene(new Scene(parent));
        stage.show();
        ModificarPartesController modificarPartesController = fxmlLoader.getController();
        modificarPartesController.ObtenerId(tablax.getSelectionModel().getSelectedItem().getIdParte());
    }

    public static void main(String[] args) {

        // launch creates the Application instance and calls start on the JavaFX thread. args
        // become getParameters().getRaw(), which is where start looks for "principal".
        launch(args);
    }

}
