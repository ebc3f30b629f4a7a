package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

import renratec.programagruposami.Models.AsignacionModel;
import renratec.programagruposami.Utils.DBHelper;
import renratec.programagruposami.Utils.ListaEstados;

/**
 * Controller for the assignment list. It loads every part with its address, assigned worker and
 * state. The Asignacion and Estado columns are edited through combo boxes, and the rows are
 * filtered from the search field.
 */
public class ListadoAsignacionController {
    @FXML
    private TableView<AsignacionModel> tablaAsignacion;
    @FXML
    private TableColumn<AsignacionModel, String> ccompania;
    @FXML
    private TableColumn<AsignacionModel, String> csiniestro;
    @FXML
    private TableColumn<AsignacionModel, String> cpoblacion;
    @FXML
    private TableColumn<AsignacionModel, String> cdireccion;
    @FXML
    private TableColumn<AsignacionModel, ComboBoxTableCell> casignacion;
    @FXML
    private TableColumn<AsignacionModel, ComboBoxTableCell> cestado;
    @FXML
    private TextField textFieldBuscador;

    //ESTRUCTURA PARA ALMACENAR LOS DATOS
    ObservableList<AsignacionModel> observableList = FXCollections.observableArrayList();
    //ESTRUCTURA PARA ALMACENAR LOS DATOS
    ObservableList observableListTrabajadores;
    //ESTRUCTURA PARA ALMACENAR LOS DATOS
    ObservableList observableListEstados =FXCollections.observableArrayList(ListaEstados.EstadosOficina);

    /**
     * FXMLLoader calls this after the fields are injected. The worker names are loaded after the
     * rows, but the combo cells hold this same list, so names added later still appear as choices.
     */
    public void initialize(){
        //CREA LA LISTA DE TRABAJADORES
        observableListTrabajadores = FXCollections.observableArrayList();
        //PERMITE MODIFICAR LA TABLA
        tablaAsignacion.setEditable(true);
        //CREA LA CONEXION CON LA BD
        Connection connection = DBHelper.getConnection();
        // With no connection there are no rows and no column factories, but Buscador still runs
        // further down.
        if(connection!=null){
            try{
                //LIMPIA EL OBSERVABLE LIST
                observableList.clear();
            //SELECT STATEMTN BD
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT Partes.IdParte, " +
                    "Partes.Compania, " +
                    "Partes.Siniestro, " +
                    "Direcciones.Direccion, " +
                    "Direcciones.Poblacion, " +
                    "Trabajadores.Usuario, " +
                    "Estados.Estado " +
                    "FROM Partes " +
                    "LEFT JOIN Direcciones " +
                    "ON Partes.IdDireccion = Direcciones.IdDireccion " +
                    "LEFT JOIN Asignaciones " +
                    "ON Partes.IdAsignacion = Asignaciones.IdAsignacion " +
                    "LEFT JOIN Trabajadores " +
                    "ON Asignaciones.IdTrabajador = Trabajadores.IdTrabajador " +
                    "LEFT JOIN Estados " +
                    "ON Partes.IdEstado = Estados.IdEstado ");
                //ALMACENA EL SQL QUERY
            ResultSet resultSet = preparedStatement.executeQuery();
                     //PARA ALMACENAR LA DIRECCION
                    String direccionLista="";
                    //PARA ALMACENAR LA POBLACION
                    String poblacionLista="";
                    //PARA ALMACENAR LA ASIGNACION
                    int asignacionLista=0;
                    //PARA COMPROVAR EL USUARIO
                    String nombreUsuario = "";
                    //PARA ALMACENAR EL USUARIO
                    String usuario = "";
                    //COMPROVAR EL ESTADO
                    String estadoLista = "";
                //MIENTRAS EL RESULTSET TENGA INFORMACION EJECUTA EL LA LOOP
                while (resultSet.next()){
                    //ID DEL PARTE DE LA DB
                    int idParte = resultSet.getInt("Partes.IdParte");
                    //COGEMOS LA DIRECCION Y LA POBLACION DEL PARTE
                    direccionLista = resultSet.getString("Direccion");
                    // The LEFT JOINs can return null Direccion or Poblacion when a part has no
                    // address row. Buscador's filter depends on catching the NullPointerException
                    // this causes.
                    poblacionLista = resultSet.getString("Poblacion");
                    //COMPROVAMOS SI EL USUARIO ES NULL
                    if(resultSet.getString("Trabajadores.Usuario")!=null && !resultSet.getString("Trabajadores.Usuario").equals("")) {
                        // A null or empty user becomes the text " - Sin Asignacion - ". It is only
                        // shown in the table and is not written back here.
                        nombreUsuario = resultSet.getString("Trabajadores.Usuario");
                    }
                    else{
                        //SI LO ES EL USUARIO SERA IGUAL AL SIN ASIGNACION
                        nombreUsuario = " - Sin Asignacion - ";
                    }
                    //COMPROVAMOS SI EL ESTADO ES NULL
                    if(resultSet.getString("Estados.Estado")!=null && !resultSet.getString("Estados.Estado").equals("")) {
                        //SI NO LO ES GUARDAMOS EL ESTADO
                        estadoLista = resultSet.getString("Estados.Estado");
                    }
                    else{
                        //SI LO ES EL ESTADO SERA IGUAL AL SIN ESTADO
                        estadoLista = " - Sin Estado - ";
                    }
                    //AÑADIMOS EL PARTE A LA LISTA OBSERVABLE
                        observableList.add(new AsignacionModel(
                            //COMPANIA
                            resultSet.getString("Compania"),
                            //SINIESTRO
                            resultSet.getString("Siniestro"),
                            //POBLACION
                                poblacionLista,
                            //DIRECCION
                                direccionLista,
                            //ASIGNACION
                                nombreUsuario,
                                //ESTADO
                                estadoLista,
                            //ID PARTE
                                    idParte
                    ));
                    //AÑADE LOS DATOS A LA TABLA
                        //col1
                        ccompania.setCellValueFactory(new PropertyValueFactory<>("Compania"));
                        //col2
                        csiniestro.setCellValueFactory(new PropertyValueFactory<>("Siniestro"));
                        //col3
                        cdireccion.setCellValueFactory(new PropertyValueFactory<>("Direccion"));
                        //col4
                        cpoblacion.setCellValueFactory(new PropertyValueFactory<>("Poblacion"));
                        //col5
                    //CELDA COMBO BOX LISTADO ASIGNACION
                    // Set the table column to display the combo box property
                    casignacion.setCellValueFactory(new PropertyValueFactory<>("Asignacion"));
                    //le decimos al cellfactory que las rellene con los valores de la lista
                    casignacion.setCellFactory(ComboBoxTableCell.forTableColumn(observableListTrabajadores));
                    //al confirmar la edicion del combo box se accede a esta acción
                    casignacion.setOnEditCommit(event -> {
                        // The edited row is read from the table selection. If nothing is selected,
                        // getSelectedItem returns null and these calls throw.
                        System.out.println(tablaAsignacion.getSelectionModel().getSelectedItem().getCompania());
                        System.out.println(tablaAsignacion.getSelectionModel().getSelectedItem().getSiniestro());
                        //INICIALIZAMOS LA ID USUARIO EN 0
                        int idUsuario =0;
                        //CREAMOS LA VARIABLE DE ID PARTE AQUI PARA PODER ACCEDER A ELLA
                        int IDPARTE=0;
                        //BUSQUEDA DENTRO DE LA BUSQUEDA, POR SI 2 SINIESTROS SON IGUALES EN DIFERENTES COMPANIAS
                        try {
                            //COGEMOS LA ID DEL PARTE SELECCIONADO
                        PreparedStatement preparedStatementPartes = connection.prepareStatement("SELECT IdParte " +
                                "FROM Partes " +
                                //BUSCAMOS A TRAVES DE COMPANIA Y SINIESTRO
                                "WHERE Compania = ? " +
                                "AND Siniestro = ? ");
                            //PASAMOS LA COMPANIA DEL PARTE SELECCIONADO
                            preparedStatementPartes.setString(1,tablaAsignacion.getSelectionModel().getSelectedItem().getCompania());
                            //PASAMOS EL SINIESTRO DEL PARTE SELECCIONADO
                            preparedStatementPartes.setString(2,tablaAsignacion.getSelectionModel().getSelectedItem().getSiniestro());
                            //EJECUTA LA BUSQUEDA
                        ResultSet resultSetPartes = preparedStatementPartes.executeQuery();
                        // The part is the edited row's own, once a part with its Compania and
                        // Siniestro is found. With no match, IDPARTE stays 0 and the statements
                        // below run with 0.
                        if (resultSetPartes.next()) {
                            //GUARDAMOS EN LA VARIABLE CREADA ANTES LA ID PARTE DE LA FILA
                             IDPARTE = event.getRowValue().getIdParte();
                             System.out.println(IDPARTE);
                        }
                                //BUSCAMOS EL TRABAJADOR CUYO USUARIO ES IGUAL AL NEW VALUE DEL EVENT
                            PreparedStatement preparedStatementTrabajador = connection.prepareStatement("SELECT IdTrabajador " +
                                    "FROM Trabajadores " +
                                    //BUSCAMOS A TRAVES DE NOMBRE DE USUARIO, DADO QUE NO SE REPITEN
                                    "WHERE Usuario = ? ");
                            //PASAMOS EL USUARIO ELEGIDO
                            preparedStatementTrabajador.setString(1,String.valueOf(event.getNewValue()));
                            //EJECUTA LA BUSQUEDA
                            ResultSet resultSetTrabajador = preparedStatementTrabajador.executeQuery();
                            // If the chosen name matches no worker, nothing is inserted and
                            // idUsuario stays 0. The lookup below then searches for worker 0.
                            if (resultSetTrabajador.next()) {
                                //GUARDAMOS LA ID DEL USUARIO ENCONTRADO
                                idUsuario = resultSetTrabajador.getInt("IdTrabajador");
                                //INSERTAMOS
                                String queryInsertAsignacion = "INSERT INTO Asignaciones (IdParte, IdTrabajador) VALUES (?,?)";
                                // Every commit inserts a new Asignaciones row instead of updating
                                // one. Earlier rows stay, and Partes points only at the newest.
                                PreparedStatement preparedStatementInsertAsignacion = connection.prepareStatement(queryInsertAsignacion);
                                //INSERT PASAMOS LA ID DEL PARTE
                                preparedStatementInsertAsignacion.setInt(1,IDPARTE);
                                //INSERT PASAMOS LA ID DEL USUARIO
                                preparedStatementInsertAsignacion.setInt(2,idUsuario);
                                //ENVIAMOS EL INSERT
                                preparedStatementInsertAsignacion.executeUpdate();
                            }
                            //MUESTRA LA ID DEL USUARIO ASIGNADO
                            System.out.println(idUsuario);
                                //LE DECIMOS QUE RECOJA LA ID
                                String queryLastAsignacion = "SELECT IdAsignacion " +
                                        "FROM Asignaciones " +
                                        "WHERE IdParte = ? " +
                                        "AND IdTrabajador = ?  " +
                                        "ORDER BY IdAsignacion DESC LIMIT 1";
                                // Takes the newest assignment for this part and worker. For
                                // example, if rows 12 and 15 match, 15 is linked.
                                PreparedStatement preparedStatementLastAsignacion = connection.prepareStatement(queryLastAsignacion);
                                //SETEAMO EL PARTE
                                preparedStatementLastAsignacion.setInt(1,IDPARTE);
                                //SETEAMOS EL USUARIO
                                preparedStatementLastAsignacion.setInt(2,idUsuario);
                                //EJECUTA LA BUSQUEDA
                                ResultSet resultSetLastAsignacion = preparedStatementLastAsignacion.executeQuery();
                                // With no matching row, Partes.IdAsignacion is left as it was.
                                if (resultSetLastAsignacion.next()) {
                                    //COGEMOS LA ID DE LA ULTIMA ASIGNACION
                                    int idAsignacion = resultSetLastAsignacion.getInt("IdAsignacion");
                                    System.out.println(idAsignacion);
                                    //UPDATE EN EL PARTE
                                    String queryUpdateAsignacion = "UPDATE Partes SET IdAsignacion = ?  WHERE `Partes`.`IdParte` = "+IDPARTE+ " ";
                                    // IDPARTE is an int, so the text added to the SQL is only
                                    // digits.
                                    PreparedStatement preparedStatementUpdateAsignacion = connection.prepareStatement(queryUpdateAsignacion);
                                    //APLICAMOS LA ID DE LA ASIGNACION
                                    preparedStatementUpdateAsignacion.setInt(1, idAsignacion);
                                    //EJECUTA EL UPDATE
                                    preparedStatementUpdateAsignacion.execute();

                            }
                            // The row keeps the saved worker, so a filter or sort shows it.
                            event.getRowValue().setAsignacion(String.valueOf(event.getNewValue()));
                        } catch (SQLException throwables) {
                            throwables.printStackTrace();
                        }
                    });
                    //AÑADE LOS DATOS A LA TABLA
                    cestado.setCellValueFactory(new PropertyValueFactory<>("Estado"));
                    //CELDA COMBO BOX LISTADO ESTADO
                    cestado.setCellFactory(ComboBoxTableCell.forTableColumn(observableListEstados));
                    // Follows the same steps as the Asignacion column. Each change inserts a new
                    // Estados row, then points Partes.IdEstado at the newest one for that part and
                    // state text.
                    cestado.setOnEditCommit(event -> {
                        //INCIALIZAMOS LA ID PARTE AQUI PARA PODER ACCEDER A LA VARIABLE
                        int IDPARTE = 0;
                        try {
                            //BUSQUEDA DENTRO DE LA BUSQUEDA, POR SI 2 SINIESTROS SON IGUALES EN DIFERENTES COMPANIAS
                            PreparedStatement preparedStatementPartes = connection.prepareStatement("SELECT IdParte " +
                                    "FROM Partes " +
                                    //BUSCAMOS A TRAVES DE COMPANIA Y SINIESTRO
                                    "WHERE Compania = ? " +
                                    "AND Siniestro = ? ");
                            //BUSCAMOS A TRAVES DE COMPANIA Y SINIESTRO
                            preparedStatementPartes.setString(1,tablaAsignacion.getSelectionModel().getSelectedItem().getCompania());
                            //BUSCAMOS A TRAVES DE COMPANIA Y SINIESTRO
                            preparedStatementPartes.setString(2,tablaAsignacion.getSelectionModel().getSelectedItem().getSiniestro());
                            //EJECUTA LA BUSQUEDA
                            ResultSet resultSetPartes = preparedStatementPartes.executeQuery();
                            // As above, the part is the edited row's own. If no part matches,
                            // IDPARTE stays 0, and the insert below still runs with part 0.
                            if (resultSetPartes.next()) {
                                //GUARDAMOS EN LA VARIABLE CREADA ANTES LA ID PARTE DE LA FILA
                                IDPARTE = event.getRowValue().getIdParte();
                                System.out.println(IDPARTE);
                            }
                            //INSERTAMOS EL NUEVO ESTADO DEL PARTE
                            PreparedStatement psEstado = connection.prepareStatement("INSERT INTO Estados (IdParte,Estado) VALUES (?,?)");
                            psEstado.setInt(1,IDPARTE);
                            psEstado.setString(2,String.valueOf(event.getNewValue()));
                            psEstado.executeUpdate();
                            //ElEGIMOS ESA ID PARA ELEGIR EL ULTIMO ESTADO INGRESADO

                                //LE DECIMOS QUE RECOJA LA ID
                                String queryLastEstado = "SELECT IdEstado " +
                                        "FROM Estados " +
                                        "WHERE IdParte = ? " +
                                        "AND Estado = ?  " +
                                        "ORDER BY IdEstado DESC LIMIT 1";
                                PreparedStatement preparedStatementLastEstado = connection.prepareStatement(queryLastEstado);
                                //PASAMOS EL PARTE
                                preparedStatementLastEstado.setInt(1,IDPARTE);
                                //PASAMOS EL ESTADO
                                preparedStatementLastEstado.setString(2,String.valueOf(event.getNewValue()));
                                //EJECUTA LA BUSQUEDA
                                ResultSet resultSetLastEstado = preparedStatementLastEstado.executeQuery();
                                // Without a matching state row, Partes.IdEstado is not changed.
                                if (resultSetLastEstado.next()) {
                                    //COGEMOS LA ID DEL ULTIMO ESTADO
                                    int idEstado = resultSetLastEstado.getInt("IdEstado");
                                    //UPDATE EN EL PARTE
                                    String queryUpdateEstado = "UPDATE Partes SET IdEstado = ?  WHERE `Partes`.`IdParte` = "+IDPARTE + " ";
                                    PreparedStatement preparedStatementUpdateEstado = connection.prepareStatement(queryUpdateEstado);
                                    //UPDATE EN EL PARTE
                                    preparedStatementUpdateEstado.setInt(1, idEstado);
                                    //EJECUTA EL UPDATE
                                    preparedStatementUpdateEstado.execute();
                                }
                                // The row keeps the saved state, so a filter or sort shows it.
                                event.getRowValue().setEstado(String.valueOf(event.getNewValue()));

                        } catch (SQLException throwables) {
                            throwables.printStackTrace();
                        }
                    });
                    // Newest parts come first, because the sort is by IdParte descending. The sort
                    // runs after each row, so the order is complete once the last row is added.
                    Comparator<AsignacionModel> comparator = Comparator.comparing(AsignacionModel::getIdParte);
                    observableList.sort(comparator.reversed());
                    // Buscador later replaces these items with a sorted view of the same list.
                    // That view keeps this order until a column header sort is chosen.
                    tablaAsignacion.setItems(observableList);
                }
                //CON LA BUSQUEDA CREAMOS LA LISTA DE USUARIOS ACCEDE A LA TABLA "TRABAJADORES"
                PreparedStatement preparedStatementTrabajadores = connection.prepareStatement("SELECT * FROM Trabajadores");
                //EJECUTA LA BUSQUEDA
                ResultSet resultSetTrabajadores = preparedStatementTrabajadores.executeQuery();
                //MIENTRAS EXISTAN FILAS
                while (resultSetTrabajadores.next()) {
                    //COGEMOS EL USUARIO
                    usuario = resultSetTrabajadores.getString("Usuario");
                    //AÑADIMOS EL USUARIO A LA LISTA
                    observableListTrabajadores.add(usuario);
                }
            }
            catch (SQLException throwables) {
                // On an SQL error, the rows loaded before the failure stay in the list.
                throwables.printStackTrace();
            }
        }
            // Runs even without a connection, so the search field is always wired, even if the
            // list is empty.
            Buscador();
    }

    /**
     * Wraps observableList in a FilteredList and then a SortedList bound to the table's
     * comparator, so searching and header sorting work together. Because it wraps the source list,
     * rows added to observableList show up in the table. The match is a case-insensitive substring
     * on Compania, Siniestro, Direccion and Poblacion. Asignacion and Estado are not searched. For
     * example, "mad" matches Poblacion "Madrid".
     */
    public void Buscador() {
        //FILTEREDLIST CON LOS DATOS DE LA OBSERVABLE LIST, AL PRINCIPIO ENTRA TODO
        FilteredList<AsignacionModel> filteredData = new FilteredList<AsignacionModel>(observableList, dato -> true);
        //COGE LOS DATOS INTRODUCIDOS POR EL USUARIO EN EL TEXTFIELD DE BUSQUEDA
        textFieldBuscador.textProperty().addListener((observable, oldValue, newValue) ->
                //transformamos observableData en un Predicados que son condiciones sobre objetos
                filteredData.setPredicate(asignacionModel -> {
                    //si no hay nada en el buscador todo entra
                    if (newValue != null && !newValue.isEmpty()) {
                        //variable texto
                        String lowerCaseFilter = newValue.toLowerCase();
                        //TESTEADOR
                        try {
                            //SI SELECCIONA LO QUE HA ESCRITO EN LA BUSQUEDA TE ENCUENTRA LOS VALORES ESCRITOS
                            if (asignacionModel.getCompania().toLowerCase().contains(lowerCaseFilter)) {
                                // The first field that matches decides, so later null fields are
                                // never read.
                                return true;
                            } else if (asignacionModel.getSiniestro().toLowerCase().contains(lowerCaseFilter)) {
                                return true;
                            } else if (asignacionModel.getDireccion().toLowerCase().contains(lowerCaseFilter)) {
                                return true;
                            }
                            else if (asignacionModel.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
                                return true;
                            } else {
                                return false;
                            }
                        } catch (NullPointerException k) {
                            //ALGUN CAMPO ES NULL, SE MUESTRA PARA COMPROVAR ERRORES
                            System.out.println("FALLO CON" + k + " " + asignacionModel.getSiniestro());
                        }
                        // Reached only after a null field threw, so that row is hidden while a
                        // search text is present.
                        return false;
                    }
                    // A null or empty search text shows every row.
                    return true;
                })
        );
        // Envolvemos la FilteredList en una SortedList.
        SortedList<AsignacionModel> sortedData = new SortedList<>(filteredData);
        // Enlasamos el comparador de la SortedList con el comparador del TableView.
        sortedData.comparatorProperty().bind(tablaAsignacion.comparatorProperty());
        //TableView le pasamos los datos filtrados en el buscador
        tablaAsignacion.setItems(sortedData);
    }
}
