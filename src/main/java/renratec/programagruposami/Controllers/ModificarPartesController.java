package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import renratec.programagruposami.Utils.DBHelper;

/**
 * Controller for editing one part. It loads the Partes, Clientes and Direcciones fields into the
 * form and writes back only the fields the user changed.
 */
public class ModificarPartesController {
    @FXML
    private TextArea textAreaComentario;
    @FXML
    private TextField textFieldCompania;
    @FXML
    private TextField textFieldSiniestro;
    @FXML
    private TextField textFieldNombre;
    @FXML
    private TextField textFieldApellidos;
    @FXML
    private TextField textFieldRazonSocial;
    @FXML
    private TextField textFieldDireccion;
    @FXML
    private TextField textFieldPoblacion;
    @FXML
    private TextField textFieldCP;
    @FXML
    private Button botonModificar;

    //CONEXION A LA DB
    private Connection connection;
    //idParte
    int idParte;
    //DATOS TABLA PARTES
    String compania;
    String siniestro;
    //DATOS TABLA CLIENTES
    String nombre;
    String apellidos;
    String razonSocial;
    //DATOS TABLA DIRECCIONES
    String direccion;
    String poblacion;
    String codigoPostal;
    //COMENTARIO PARTE
    String comentario;
    //ID CLIENTE PARTES
    int IdClienteLista;
    //ID DIRECCION PARTES
    int IdDireccionLista;

    //INICIALIZADOR
    public void initialize() throws SQLException {
        // Here idParte is still 0 unless it was set earlier, and CargarDatos then loads nothing.
        // The data is loaded when ObtenerId is called with a non-zero id.
        ObtenerId(idParte);
        //BOTON QUE MODIFICAR LA TABLA AL CLICKARLO
        botonModificar.setOnAction(event -> {
            try {
                ModificarDatos();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });

    }
    //OBTENEMOS LA ID DEL PARTE
    public void ObtenerId(int idParte1) throws SQLException {
        //LA GUARDA
        idParte =idParte1;
        //LLAMA AL METODO DE CARGAR DATOS
        CargarDatos();
    }
//CON LA ID
    private void CargarDatos() throws SQLException {
        //copia de conexion
        connection = DBHelper.getConnection();
        //if de filtro
        if(connection!=null && idParte!=0){
            // Each query keeps the values from a previous load if it fails or finds no row, and
            // the form then shows those values.
            try {
                //CONSULTA DEL PARTE
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes WHERE IdParte = ? ");
                //copia de id parte
                preparedStatement.setInt(1,idParte);
                //EJECUCION DEL PREPARED STATEMENT
                ResultSet resultSet = preparedStatement.executeQuery();
                //si tiene filas
                if(resultSet.next()){
                    //cojo companiea
                    compania = resultSet.getString("Compania");
                    //cojo siniestro
                    siniestro = resultSet.getString("Siniestro");
                    //cojo comentario
                    comentario = resultSet.getString("Comentario");
                    //DE AQUI COJO LA ID DEL CLIENTE
                    IdClienteLista = resultSet.getInt("IdCliente");
                    //DE AQUI COJO LA ID DIRECCION
                    IdDireccionLista = resultSet.getInt("IdDireccion");
                    //SELECT STATEMTN BD
                    PreparedStatement preparedStatementClientes = connection.prepareStatement("SELECT * FROM Clientes WHERE IdCliente = ?");
                    //PASAMOS LA ID DEL CLIENTE
                   preparedStatementClientes.setInt(1, IdClienteLista);
                   //EJECUCION DEL PREPARED STATEMENT
                    ResultSet resultSetClientes = preparedStatementClientes.executeQuery();
                    //SI HAY FILAS
                    if(resultSetClientes.next()) {
                        //NOMBRE DEL CLIENTE DE LA DB
                        nombre = resultSetClientes.getString("Nombre");
                        //APELLIDOS DEL CLIENTE DE LA DB
                        apellidos = resultSetClientes.getString("Apellidos");
                        //RAZON SOCIAL DEL CLIENTE DE LA DB
                        razonSocial = resultSetClientes.getString("RazonSocial");
                    }
                    //PETICION DE DATOS
                    PreparedStatement preparedStatementDireccion = connection.prepareStatement("SELECT * FROM Direcciones WHERE IdDireccion = ?");
                    // A null IdDireccion reads as 0 with getInt, so the query finds no address and
                    // the address fields keep their old values.
                    preparedStatementDireccion.setInt(1,IdDireccionLista);
                    //EJECUCION DEL PREPARED STATEMENT
                    ResultSet resultSetDireccion = preparedStatementDireccion.executeQuery();
                    //SI HAY FILAS
                    if(resultSetDireccion.next()) {
                        //ADJUDICAR LA DIRECCION A LA VARIABLE
                        direccion = resultSetDireccion.getString("Direccion");
                        //ADJUDICAR LA POBLACION A LA VARIABLE
                        poblacion = resultSetDireccion.getString("Poblacion");
                        //ADJUDICAR LA CODIGO POSTAL A LA VARIABLE
                        codigoPostal = resultSetDireccion.getString("CodigoPostal");
                    }
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            textAreaComentario.setText(comentario);
            textFieldCompania.setText(compania);
            textFieldSiniestro.setText(siniestro);
            textFieldNombre.setText(nombre);
            textFieldApellidos.setText(apellidos);
            textFieldRazonSocial.setText(razonSocial);
            textFieldDireccion.setText(direccion);
            textFieldPoblacion.setText(poblacion);
            textFieldCP.setText(codigoPostal);
        }
        //CIERRO CONEXION
        if(connection!=null){
            // The connection is closed after each load. Modificador opens its own connection for
            // each update.
            connection.close();
        }
    }

    /**
     * Each field is compared with the value loaded, and only differing fields are updated, one
     * UPDATE and one connection each. The values are then loaded again, so the next press compares
     * with what is stored.
     */
    private void ModificarDatos() throws SQLException {
        //SI COMENTARIO ES DISTINTO AL VALOR DE COMENTARIO
        if(!textAreaComentario.getText().equals(comentario)){
            Modificador(textAreaComentario.getText(),"Partes","Comentario","Partes.IdParte",idParte);
        }
        //SI COMPANIA ES DISTINTA AL VALOR DE COMPANIA
        if(!textFieldCompania.getText().equals(compania)){
            Modificador(textFieldCompania.getText(),"Partes","Compania","Partes.IdParte",idParte);
        }
        //SI SINIESTRO ES DISTINTA AL VALOR DE SINIESTRO
        if(!textFieldSiniestro.getText().equals(siniestro)){
            Modificador(textFieldSiniestro.getText(),"Partes","Siniestro","Partes.IdParte",idParte);
        }
        //SI NOMBRE ES DISTINTA AL VALOR DE NOMBRE
        if(!textFieldNombre.getText().equals(nombre)){
            Modificador(textFieldNombre.getText(),"Clientes","Nombre","Clientes.IdCliente",IdClienteLista);
        }
        //SI APELLIDOS ES DISTINTA AL VALOR DE APELLIDOS
        if(!textFieldApellidos.getText().equals(apellidos)){
            Modificador(textFieldApellidos.getText(),"Clientes","Apellidos","Clientes.IdCliente",IdClienteLista);
        }
        //SI RAZONSOCIAL ES DISTINTA AL VALOR DE RAZONSOCIAL
        if(!textFieldRazonSocial.getText().equals(razonSocial)){
            Modificador(textFieldRazonSocial.getText(),"Clientes","RazonSocial","Clientes.IdCliente",IdClienteLista);
        }
        //SI DIRECCION ES DISTINTA AL VALOR DE DIRECCION
        if(!textFieldDireccion.getText().equals(direccion)){
            Modificador(textFieldDireccion.getText(),"Direcciones","Direccion","Direcciones.IdDireccion",IdDireccionLista);
        }
        //SI POBLACION ES DISTINTA AL VALOR DE POBLACION
        if(!textFieldPoblacion.getText().equals(poblacion)){
            Modificador(textFieldPoblacion.getText(),"Direcciones","Poblacion","Direcciones.IdDireccion",IdDireccionLista);
        }
        //SI CODIGOPOSTAL ES DISTINTA AL VALOR DE CODIGOSPOSTALES
        if(!textFieldCP.getText().equals(codigoPostal)){
            Modificador(textFieldCP.getText(),"Direcciones","CodigoPostal","Direcciones.IdDireccion",IdDireccionLista);
        }
        CargarDatos();
    }

    /**
     * The table, column and where texts go straight into the SQL. Only texto is bound as a
     * parameter. For example, ("Madrid","Direcciones","Poblacion","Direcciones.IdDireccion",7)
     * gives UPDATE Direcciones SET Poblacion = ? WHERE Direcciones.IdDireccion = 7.
     */
    private void Modificador(String texto, String tabla, String columna, String where, int idCambio) throws SQLException {
        //CONECTA CON LA DB
        connection = DBHelper.getConnection();
        //SI LA CONEXION HA SIDO CORRECTA HACE LO DE ABAJO
        if(connection!=null){
            try {
                //UPDATE
                String queryUpdate ="UPDATE "+tabla+" SET "+columna+" = ?  WHERE "+where+" = "+idCambio+" ";
                //PREPARAMOS EL UPDATE
                PreparedStatement preparedStatement = connection.prepareStatement(queryUpdate);
                //PASAMOS EL TEXTO A UPDATEAR
                preparedStatement.setString(1,texto);
                //EJECUTA ESTE UPDATE
                preparedStatement.execute();
            } finally {
                // Closes the connection whether or not the update succeeded.
                connection.close();
            }
        }
    }
}
