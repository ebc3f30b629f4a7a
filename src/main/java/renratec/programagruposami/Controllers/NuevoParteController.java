/*
 * Backs a JavaFX form that records a new parte and writes it to the database through JDBC,
 * together with its client, address, phones, descriptions, worker assignment and state. initialize
 * sets up the form: Escape closes the window, the ten description fields appear one at a time as
 * the previous one gets text, the state list gets fixed entries and the worker list is read from
 * Trabajadores. A click on botonOtroParte runs GuardarParte, and Limpiar runs only when that
 * returns true. GuardarParte works in one transaction on its own connection. It rejects a repeated
 * Compania and Siniestro pair, inserts the Partes row, then writes the client, address, assignment
 * and state ids back into it. The form fields are the only state the methods share; Limpiar
 * empties the text inputs but leaves both choice boxes as they are.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import renratec.programagruposami.Models.ClientesModel;
import renratec.programagruposami.Models.DireccionModel;
import renratec.programagruposami.Models.PartesModel;
import renratec.programagruposami.Utils.DBHelper;

public class NuevoParteController {

    /**
     * Root pane of the form. It receives the Escape handler and gives access to the window that
     * gets closed.
     */
    @FXML
    private AnchorPane anchorPane;
    @FXML
    private GridPane gridPane;
    /**
     * Together with textFieldSiniestro this is the key GuardarParte checks for repeats and uses to
     * read back the new IdParte.
     */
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
    /**
     * The address queries read this field directly, not the postal code stored in DireccionModel.
     */
    @FXML
    private TextField textFieldCP;
    /**
     * Only this phone is stored with Principal true; the second and third are stored with false.
     */
    @FXML
    private TextField textFieldTelefono1;
    @FXML
    private TextField textFieldTelefono2;
    @FXML
    private TextField textFieldTelefono3;
    /**
     * Raw ChoiceBox holding the fixed state strings added in initialize. The first entry is empty,
     * and GuardarParte treats that entry as no state.
     */
    @FXML
    private ChoiceBox choiceBoxEstado;
    /**
     * Holds an empty entry plus each Usuario read from Trabajadores. On save, the selected string
     * is looked up again by Usuario to get the worker id.
     */
    @FXML
    private ChoiceBox choiceBoxAsignacion;
    /**
     * Stored as typed in Partes.Comentario; an untouched area saves an empty string.
     */
    @FXML
    private TextArea textAreaComentario;
    /**
     * Uses a mouse-click listener rather than an action handler, so pressing the focused button
     * from the keyboard does not start the save.
     */
    @FXML
    private Button botonOtroParte;
    /**
     * First of the ten description fields and the only one visible at start. Each later field is
     * shown by the listener on the field before it.
     */
    @FXML
    private TextField textFieldDescripcion1;
    @FXML
    private TextField textFieldDescripcion2;
    @FXML
    private TextField textFieldDescripcion3;
    @FXML
    private TextField textFieldDescripcion4;
    @FXML
    private TextField textFieldDescripcion5;
    @FXML
    private TextField textFieldDescripcion6;
    @FXML
    private TextField textFieldDescripcion7;
    @FXML
    private TextField textFieldDescripcion8;
    @FXML
    private TextField textFieldDescripcion9;
    @FXML
    private TextField textFieldDescripcion10;

    /**
     * Sets up key handling, the description chain, both choice lists and the save button. If
     * reading the workers fails, the form stays usable with only the empty worker entry.
     */
    public void initialize() {

        // The handler sits on the root pane, so it fires when a key event bubbles up from
        // whichever control inside the form has focus.
        anchorPane.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                // The scene's window is cast to Stage, so the form must be shown in a Stage for
                // the cast to succeed.
                Stage stage = (Stage) anchorPane.getScene().getWindow();
                stage.close();
            }
        });

        // setManaged(false) keeps the hidden fields out of layout so the pane reserves no room for
        // them; setVisible(false) alone would leave their space empty.
        textFieldDescripcion2.setVisible(false);textFieldDescripcion2.setManaged(false);
        textFieldDescripcion3.setVisible(false);textFieldDescripcion3.setManaged(false);
        textFieldDescripcion4.setVisible(false);textFieldDescripcion4.setManaged(false);
        textFieldDescripcion5.setVisible(false);textFieldDescripcion5.setManaged(false);
        textFieldDescripcion6.setVisible(false);textFieldDescripcion6.setManaged(false);
        textFieldDescripcion7.setVisible(false);textFieldDescripcion7.setManaged(false);
        textFieldDescripcion8.setVisible(false);textFieldDescripcion8.setManaged(false);
        textFieldDescripcion9.setVisible(false);textFieldDescripcion9.setManaged(false);
        textFieldDescripcion10.setVisible(false);textFieldDescripcion10.setManaged(false);

        // Shows field 2 as soon as field 1 holds text and hides it when field 1 is emptied. For
        // example, typing "a" shows field 2 and deleting it hides field 2 again. Hiding does not
        // clear field 2, so its text remains and is still saved, because GuardarParte checks text
        // length and not visibility.
        textFieldDescripcion1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion1.getText().length() > 0) {
                textFieldDescripcion2.setVisible(true);
                textFieldDescripcion2.setManaged(true);
            } else {
                textFieldDescripcion2.setVisible(false);
                textFieldDescripcion2.setManaged(false);
            }
        });
        // Same rule one step further on: field 2 controls field 3. Only the direct successor
        // reacts, so fields further along keep their current visibility.
        textFieldDescripcion2.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion2.getText().length() > 0) {
                textFieldDescripcion3.setVisible(true);
                textFieldDescripcion3.setManaged(true);
            } else {
                textFieldDescripcion3.setVisible(false);
                textFieldDescripcion3.setManaged(false);
            }
        });
        textFieldDescripcion3.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion3.getText().length() > 0) {
                textFieldDescripcion4.setVisible(true);
                textFieldDescripcion4.setManaged(true);
            } else {
                textFieldDescripcion4.setVisible(false);
                textFieldDescripcion4.setManaged(false);
            }
        });
        textFieldDescripcion4.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion4.getText().length() > 0) {
                textFieldDescripcion5.setVisible(true);
                textFieldDescripcion5.setManaged(true);
            } else {
                textFieldDescripcion5.setVisible(false);
                textFieldDescripcion5.setManaged(false);
            }
        });
        textFieldDescripcion5.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion5.getText().length() > 0) {
                textFieldDescripcion6.setVisible(true);
                textFieldDescripcion6.setManaged(true);
            } else {
                textFieldDescripcion6.setVisible(false);
                textFieldDescripcion6.setManaged(false);
            }
        });
        textFieldDescripcion6.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion6.getText().length() > 0) {
                textFieldDescripcion7.setVisible(true);
                textFieldDescripcion7.setManaged(true);
            } else {
                textFieldDescripcion7.setVisible(false);
                textFieldDescripcion7.setManaged(false);
            }
        });
        textFieldDescripcion7.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion7.getText().length() > 0) {
                textFieldDescripcion8.setVisible(true);
                textFieldDescripcion8.setManaged(true);
            } else {
                textFieldDescripcion8.setVisible(false);
                textFieldDescripcion8.setManaged(false);
            }
        });
        textFieldDescripcion8.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion8.getText().length() > 0) {
                textFieldDescripcion9.setVisible(true);
                textFieldDescripcion9.setManaged(true);
            } else {
                textFieldDescripcion9.setVisible(false);
                textFieldDescripcion9.setManaged(false);
            }
        });
        // Last link of the chain. Field 10 has no listener because no field follows it.
        textFieldDescripcion9.textProperty().addListener((observable, oldValue, newValue) -> {
            if (textFieldDescripcion9.getText().length() > 0) {
                textFieldDescripcion10.setVisible(true);
                textFieldDescripcion10.setManaged(true);
            } else {
                textFieldDescripcion10.setVisible(false);
                textFieldDescripcion10.setManaged(false);
            }
        });

        // The entries are plain strings, and the chosen one is stored as text in Estados, so
        // renaming an entry here changes the text of new Estados rows.
        ObservableList observableListEstados = choiceBoxEstado.getItems();
        // An empty first entry lets the user leave the state unset. GuardarParte ignores any
        // selection whose text is one character or shorter.
        observableListEstados.add("");
        observableListEstados.add("Medir");
        observableListEstados.add("Medido");
        observableListEstados.add("Montar");
        observableListEstados.add("Montado");
        observableListEstados.add("Precio");
        observableListEstados.add("PMT");
        observableListEstados.add("PMT TC");
        observableListEstados.add("PMT Climalit");
        observableListEstados.add("PMT Deco");
        observableListEstados.add("Corte");
        observableListEstados.add("PT CIA");
        observableListEstados.add("PT Cliente");
        observableListEstados.add("No sale");
        observableListEstados.add("Gestiones");
        observableListEstados.add("Sol. Autorización");
        observableListEstados.add("PT Montaje");
        observableListEstados.add("Finalizado");


        // The empty entry is added before the database read, so it exists even when there is no
        // connection or the read fails.
        ObservableList observableListTrabajadores = choiceBoxAsignacion.getItems();
        observableListTrabajadores.add("");

        // This connection only reads the workers and is closed then. GuardarParte opens its own
        // for each save.
        Connection connection = DBHelper.getConnection();
        // DBHelper.getConnection can return null. In that case the worker list keeps only the
        // empty entry and no message is shown.
        if (connection != null) {
            // Try-with-resources on an existing variable closes the connection when the loop
            // finishes or an SQLException is thrown.
            try (connection) {
                final String queryTrabajadores = "SELECT Usuario FROM Trabajadores";
                PreparedStatement ps = connection.prepareStatement(queryTrabajadores);
                ResultSet rs = ps.executeQuery();
                // The query has no ORDER BY, so names arrive in whatever order the database
                // returns them. Each row adds one choice, and a name stored twice would appear
                // twice.
                while (rs.next()) {
                    observableListTrabajadores.add(rs.getString("Usuario"));
                }
            } catch (SQLException e) {
                // The error is only printed. Names read before the failure stay in the list, and
                // the form still opens.
                e.printStackTrace();
            }
        }

        String[] companias = {"Generali", "Uts", "Santa Lucía", "AMA", "Asitur"};

        // The form is emptied only when the parte was saved. After a duplicate warning, a missing
        // connection or an SQL error it keeps the user's input.
        botonOtroParte.setOnMouseClicked(event -> {
            // GuardarParte shows its own dialogs for the repeat and error cases, so this handler
            // reports nothing itself.
            if (GuardarParte()) {
                Limpiar();
            }
        });
    }

    /**
     * Writes the parte and its related rows in a fixed order. The Partes row is inserted first
     * with zero ids, because every later row refers to IdParte. Each related id is then written
     * back with an UPDATE. All of it is one transaction: an SQLException is printed and shown, and
     * nothing of this parte stays written. Returns true when the parte was saved.
     */
    private boolean GuardarParte() {
        // A new connection for each save, so every click starts a fresh transaction.
        Connection connection = DBHelper.getConnection();
        // With no connection the method skips everything and returns false without showing a
        // message.
        if (connection != null) {
            // Try-with-resources closes the connection on every exit from this block: after the
            // commit, on the repeat path and when an exception is thrown.
            try (connection) {
                // Closing the connection before the commit undoes what was written.
                connection.setAutoCommit(false);
                // The models only carry the form's text into the statements below; nothing reads
                // them after this method ends.
                PartesModel partesModel = new PartesModel();
                partesModel.setIdClientes(0);
                partesModel.setIdDireccion(0);
                partesModel.setIdAsignacion(0);
                partesModel.setIdEstado(0);
                partesModel.setCompania(textFieldCompania.getText());
                partesModel.setSiniestro(textFieldSiniestro.getText());
                partesModel.setComentario(textAreaComentario.getText());

                ClientesModel clientesModel = new ClientesModel();
                clientesModel.setNombre(textFieldNombre.getText());
                clientesModel.setApellidos(textFieldApellidos.getText());
                clientesModel.setRazonSocial(textFieldRazonSocial.getText());

                // The model holds the address text. Its postal code is set here, but the queries
                // below read textFieldCP directly.
                DireccionModel direccionModel = new DireccionModel();
                direccionModel.setDireccion(textFieldDireccion.getText());
                direccionModel.setPoblacion(textFieldPoblacion.getText());
                direccionModel.setCodigoPostal(textFieldCP.getText());


                // Each id starts at 0 and stays 0 when its lookup returns no row. Those zeros then
                // go into the later inserts and UPDATEs. For example, if IdParte stays 0, every
                // UPDATE Partes ... WHERE IdParte = 0 matches only a row whose IdParte is 0.
                int IdParte = 0, idClientes = 0, idDireccion = 0, idUsuario = 0, idAsignacion = 0, idEstado = 0;

                // Compania and Siniestro are compared exactly as typed, empty strings included. A
                // second parte with both fields empty therefore counts as a repeat of the first
                // one.
                String consultaExisteParte = "SELECT * FROM Partes WHERE Compania = ? AND Siniestro = ? ";
                PreparedStatement psExisteParte = connection.prepareStatement(consultaExisteParte);
                psExisteParte.setString(1, partesModel.getCompania());
                psExisteParte.setString(2, partesModel.getSiniestro());
                ResultSet rsExisteParte = psExisteParte.executeQuery();

                // On a repeat nothing is written. The block ends without a commit and the method
                // returns false, which leaves the form filled.
                if (rsExisteParte.next()) {
                    JOptionPane.showMessageDialog(null, "Ya existen datos. No puedes repetir los datos");
                } else {
                    String insertParte = "INSERT INTO Partes (IdCliente, IdDireccion, IdAsignacion, IdEstado, Compania, Siniestro, Comentario) VALUES (?,?,?,?,?,?,?) ";
                    PreparedStatement psInsertParte = connection.prepareStatement(insertParte);
                    psInsertParte.setInt(1, partesModel.getIdClientes());
                    psInsertParte.setInt(2, partesModel.getIdDireccion());
                    psInsertParte.setInt(3, partesModel.getIdAsignacion());
                    psInsertParte.setInt(4, partesModel.getIdEstado());
                    psInsertParte.setString(5, partesModel.getCompania());
                    psInsertParte.setString(6, partesModel.getSiniestro());
                    psInsertParte.setString(7, partesModel.getComentario());
                    // The row starts with its four ids at 0. Each one is replaced below only if
                    // the lookup for that id finds a row.
                    psInsertParte.executeUpdate();

                    // The repeat check found no row with this key, so the row matched here is the
                    // one just inserted in this transaction.
                    String queryIdParteCreado = "SELECT IdParte FROM Partes WHERE Compania = ? AND Siniestro = ? ";
                    PreparedStatement psIdParteCreado = connection.prepareStatement(queryIdParteCreado);
                    psIdParteCreado.setString(1, partesModel.getCompania());
                    psIdParteCreado.setString(2, partesModel.getSiniestro());
                    ResultSet rsIdParteCreado = psIdParteCreado.executeQuery();

                    // If no row comes back, IdParte stays 0 and every later row is tied to parte
                    // 0.
                    if (rsIdParteCreado.next()) {
                        IdParte = rsIdParteCreado.getInt("IdParte");
                    }

                    // A client row is always inserted, even when a client with the same three
                    // values already exists. Clients are never reused the way addresses are.
                    String queryInsertClientes = "INSERT INTO Clientes (Nombre, Apellidos, RazonSocial) VALUES (?,?,?)";
                    PreparedStatement psInsertClientes = connection.prepareStatement(queryInsertClientes);
                    psInsertClientes.setString(1, clientesModel.getNombre());
                    psInsertClientes.setString(2, clientesModel.getApellidos());
                    psInsertClientes.setString(3, clientesModel.getRazonSocial());
                    psInsertClientes.executeUpdate();

                    // Several clients can share these three values, so the highest IdCliente is
                    // taken. For example, earlier rows 4 and 9 plus the new row 15 yield 15, as
                    // long as ids grow with each insert.
                    String queryConsultaCliente = "SELECT IdCliente FROM Clientes WHERE Nombre = ? AND Apellidos = ? AND RazonSocial = ? order by IdCliente desc limit 1";
                    PreparedStatement psConsultaCliente = connection.prepareStatement(queryConsultaCliente);
                    psConsultaCliente.setString(1, clientesModel.getNombre());
                    psConsultaCliente.setString(2, clientesModel.getApellidos());
                    psConsultaCliente.setString(3, clientesModel.getRazonSocial());
                    ResultSet rsConsultaCliente = psConsultaCliente.executeQuery();

                    if (rsConsultaCliente.next()) {
                        idClientes = rsConsultaCliente.getInt("IdCliente");
                    }

                    // IdParte is an int joined into the SQL text; only the client id is passed as
                    // a parameter.
                    String updateCliente = "UPDATE Partes SET IdCliente = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                    PreparedStatement psUpdateCliente = connection.prepareStatement(updateCliente);
                    psUpdateCliente.setInt(1, idClientes);
                    psUpdateCliente.execute();

                    // An address whose three fields all match an existing row is reused instead of
                    // inserted, so two partes can point to the same Direcciones row.
                    String queryConsultaDireccion = "SELECT * FROM Direcciones WHERE Direccion = ? AND Poblacion = ? AND CodigoPostal = ? ";
                    PreparedStatement psConsultaDireccion = connection.prepareStatement(queryConsultaDireccion);
                    psConsultaDireccion.setString(1, direccionModel.getDireccion());
                    psConsultaDireccion.setString(2, direccionModel.getPoblacion());
                    psConsultaDireccion.setString(3, textFieldCP.getText());
                    ResultSet rsConsultaDireccion = psConsultaDireccion.executeQuery();

                    if (rsConsultaDireccion.next()) {
                        // The reused row keeps the IdCliente it was created with; it is not linked
                        // to the new client.
                        idDireccion = rsConsultaDireccion.getInt("IdDireccion");

                        // Both branches end with the same UPDATE; they differ only in how
                        // idDireccion is found.
                        String updateDireccion = "UPDATE Partes SET IdDireccion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement psUpdateDireccion = connection.prepareStatement(updateDireccion);
                        psUpdateDireccion.setInt(1, idDireccion);
                        psUpdateDireccion.execute();

                    } else {

                        // A new address is linked to the client just created through its
                        // IdCliente.
                        String queryInsertDireccion = "INSERT INTO Direcciones (IdCliente, Direccion, Poblacion, CodigoPostal) VALUES (?,?,?,?)";
                        PreparedStatement psInsertDireccion = connection.prepareStatement(queryInsertDireccion);
                        psInsertDireccion.setInt(1, idClientes);
                        psInsertDireccion.setString(2, direccionModel.getDireccion());
                        psInsertDireccion.setString(3, direccionModel.getPoblacion());
                        psInsertDireccion.setString(4, textFieldCP.getText());
                        psInsertDireccion.executeUpdate();

                        // The id is taken from the row just inserted: no other row has the same
                        // Direccion, Poblacion and CodigoPostal.
                        String queryConsultaIdDireccion = "SELECT IdDireccion FROM Direcciones WHERE Direccion = ? AND Poblacion = ? AND CodigoPostal = ?";
                        PreparedStatement psConsultaIdDireccion = connection.prepareStatement(queryConsultaIdDireccion);
                        psConsultaIdDireccion.setString(1, direccionModel.getDireccion());
                        psConsultaIdDireccion.setString(2, direccionModel.getPoblacion());
                        psConsultaIdDireccion.setString(3, textFieldCP.getText());
                        ResultSet rsConsultaIdDireccion = psConsultaIdDireccion.executeQuery();

                        if (rsConsultaIdDireccion.next()) {
                            idDireccion = rsConsultaIdDireccion.getInt("IdDireccion");
                        }

                        // Writes the id of the newly inserted address into the parte. idDireccion
                        // stays 0 if the lookup above returned nothing.
                        String updateDireccion = "UPDATE Partes SET IdDireccion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement psUpdateDireccion = connection.prepareStatement(updateDireccion);
                        psUpdateDireccion.setInt(1, idDireccion);
                        psUpdateDireccion.execute();

                    }

                    // A phone is written only when its field has text and the client has no
                    // Contactos row with Tipo Telefono and this value yet. Since the client was
                    // just created, the check mainly catches the same number typed twice in this
                    // form: 600 in fields 1 and 2 produces one row, with Principal true.
                    if (textFieldTelefono1.getText().length() > 0) {
                        String queryConsultaTelefono1 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        PreparedStatement psConsultaTelefono1 = connection.prepareStatement(queryConsultaTelefono1);
                        psConsultaTelefono1.setInt(1, idClientes);
                        psConsultaTelefono1.setString(2, "Telefono");
                        psConsultaTelefono1.setString(3, textFieldTelefono1.getText());
                        ResultSet rsConsultaTelefono1 = psConsultaTelefono1.executeQuery();

                        if (!rsConsultaTelefono1.next()) {
                            String queryInsertTelefono1 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono1 = connection.prepareStatement(queryInsertTelefono1);
                            psInsertTelefono1.setInt(1, idClientes);
                            psInsertTelefono1.setString(2, "Telefono");
                            psInsertTelefono1.setString(3, textFieldTelefono1.getText());
                            // The first phone is the principal one. If field 1 is empty, none of
                            // the stored phones has Principal true.
                            psInsertTelefono1.setBoolean(4, true);
                            psInsertTelefono1.executeUpdate();
                        }


                    }

                    // Same check and insert as the first phone, but with Principal false. It runs
                    // after phone 1, so a number equal to phone 1 is skipped here.
                    if (textFieldTelefono2.getText().length() > 0) {
                        String queryConsultaTelefono2 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        PreparedStatement psConsultaTelefono2 = connection.prepareStatement(queryConsultaTelefono2);
                        psConsultaTelefono2.setInt(1, idClientes);
                        psConsultaTelefono2.setString(2, "Telefono");
                        psConsultaTelefono2.setString(3, textFieldTelefono2.getText());
                        ResultSet rsConsultaTelefono2 = psConsultaTelefono2.executeQuery();

                        if (!rsConsultaTelefono2.next()) {
                            String queryInsertTelefono2 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono2 = connection.prepareStatement(queryInsertTelefono2);
                            psInsertTelefono2.setInt(1, idClientes);
                            psInsertTelefono2.setString(2, "Telefono");
                            psInsertTelefono2.setString(3, textFieldTelefono2.getText());
                            psInsertTelefono2.setBoolean(4, false);
                            psInsertTelefono2.executeUpdate();
                        }
                    }

                    // Third phone, same rule. It is compared against the rows already written for
                    // phones 1 and 2 in this transaction.
                    if (textFieldTelefono3.getText().length() > 0) {
                        String queryConsultaTelefono3 = "SELECT * FROM Contactos WHERE IdCliente = ? AND Tipo = ? AND Valor = ? ";
                        PreparedStatement psConsultaTelefono3 = connection.prepareStatement(queryConsultaTelefono3);
                        psConsultaTelefono3.setInt(1, idClientes);
                        psConsultaTelefono3.setString(2, "Telefono");
                        psConsultaTelefono3.setString(3, textFieldTelefono3.getText());
                        ResultSet rsConsultaTelefono3 = psConsultaTelefono3.executeQuery();

                        if (!rsConsultaTelefono3.next()) {
                            String queryInsertTelefono3 = "INSERT INTO Contactos (IdCliente, Tipo, Valor, Principal) VALUES (?,?,?,?)";
                            PreparedStatement psInsertTelefono3 = connection.prepareStatement(queryInsertTelefono3);
                            psInsertTelefono3.setInt(1, idClientes);
                            psInsertTelefono3.setString(2, "Telefono");
                            psInsertTelefono3.setString(3, textFieldTelefono3.getText());
                            psInsertTelefono3.setBoolean(4, false);
                            psInsertTelefono3.executeUpdate();
                        }
                    }
//                    fin de clientes y direccion

                    if (textFieldDescripcion1.getText().length() > 0) {
                        // One Encargos row for each non-empty description, in field order from 1
                        // to 10. Each row is tied to IdParte, with IdCristal and IdEstado set to
                        // 0.
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion1.getText());
                        psEncargo.executeUpdate();
                    }
                    // Field 2 is saved whenever it has text, even while hidden, for example after
                    // field 1 has been emptied.
                    if(textFieldDescripcion2.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion2.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion3.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion3.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion4.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion4.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion5.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion5.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion6.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion6.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion7.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion7.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion8.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion8.getText());
                        psEncargo.executeUpdate();
                    }
                    if(textFieldDescripcion9.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion9.getText());
                        psEncargo.executeUpdate();
                    }
                    // Last of the ten fields, so this form writes at most ten Encargos rows for
                    // one parte.
                    if(textFieldDescripcion10.getText().length()>0){
                        String queryEncargo = "INSERT INTO Encargos (IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)";
                        PreparedStatement psEncargo = connection.prepareStatement(queryEncargo);
                        psEncargo.setInt(1, IdParte);
                        psEncargo.setInt(2, 0);
                        psEncargo.setInt(3, 0);
                        psEncargo.setString(4, textFieldDescripcion10.getText());
                        psEncargo.executeUpdate();
                    }

//                    Encargos metidos, ahora toca la asignación

                    if(!choiceBoxAsignacion.getSelectionModel().isEmpty() && choiceBoxAsignacion.getSelectionModel().getSelectedItem().toString().length() > 1) {
                        // The selection is a raw Object; toString returns the Usuario string that
                        // initialize loaded.
                        String elegido = choiceBoxAsignacion.getSelectionModel().getSelectedItem().toString();
                        String queryAsignacion = "SELECT IdTrabajador FROM Trabajadores WHERE Usuario = ? ";
                        PreparedStatement psAsignacion = connection.prepareStatement(queryAsignacion);
                        psAsignacion.setString(1, elegido);
                        ResultSet rsAsignacion = psAsignacion.executeQuery();
                        // If the chosen name is no longer in Trabajadores, nothing is inserted and
                        // idUsuario stays 0.
                        if (rsAsignacion.next()) {
                            idUsuario = rsAsignacion.getInt("IdTrabajador");
                            String queryInsertAsignacion = "INSERT INTO Asignaciones (IdParte, IdTrabajador) VALUES (?,?)";
                            PreparedStatement psInsertAsignacion = connection.prepareStatement(queryInsertAsignacion);
                            psInsertAsignacion.setInt(1, IdParte);
                            psInsertAsignacion.setInt(2, idUsuario);
                            psInsertAsignacion.executeUpdate();
                        }
                    }else{
                        // Only printed to the console; the save continues without an assignment.
                        System.out.println("Debes asignar a alguien por defecto");
                    }

//                    ya he metido la asignación, ahora toca obtener esa asignación

                    String queryLastAsignacion = "SELECT IdAsignacion FROM Asignaciones WHERE IdParte = ? AND IdTrabajador = ?  ORDER BY IdAsignacion DESC LIMIT 1";
                    // Runs whether or not an assignment was inserted. With idUsuario 0 it looks
                    // for an Asignaciones row with IdTrabajador 0 for this parte, and if none
                    // exists IdAsignacion in Partes stays 0.
                    PreparedStatement psLastAsignacion = connection.prepareStatement(queryLastAsignacion);
                    psLastAsignacion.setInt(1,IdParte);
                    psLastAsignacion.setInt(2, idUsuario);
                    ResultSet rsLastAsignacion = psLastAsignacion.executeQuery();

                    // ORDER BY IdAsignacion DESC LIMIT 1 keeps only the newest matching row, which
                    // is the one just inserted for this parte and worker.
                    if (rsLastAsignacion.next()){
                        idAsignacion = rsLastAsignacion.getInt("IdAsignacion");
                        String queryUpdateAsignacion = "UPDATE Partes SET IdAsignacion = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                        PreparedStatement psUpdateAsignacion = connection.prepareStatement(queryUpdateAsignacion);
                        psUpdateAsignacion.setInt(1, idAsignacion);
                        psUpdateAsignacion.execute();
                    }

//                    Ahora toca el estado

                    if(!choiceBoxEstado.getSelectionModel().isEmpty() && choiceBoxEstado.getSelectionModel().getSelectedItem().toString().length() > 1) {

                        // The state is stored as its text, with IdEncargo and IdTrabajador set to
                        // 0. The condition above skips the empty entry.
                        String queryEstado = "INSERT INTO Estados (IdParte, IdEncargo,IdTrabajador, Estado) VALUES (?,?,?,?)";
                        PreparedStatement psEstado = connection.prepareStatement(queryEstado);
                        psEstado.setInt(1, IdParte);
                        psEstado.setInt(2, 0);
                        psEstado.setInt(3, 0);
                        psEstado.setString(4, choiceBoxEstado.getSelectionModel().getSelectedItem().toString());
                        psEstado.executeUpdate();

                        // Takes the newest Estados row for this parte and state text, which is the
                        // row just inserted.
                        String queryLastEstado = "SELECT IdEstado FROM Estados WHERE IdParte = ? AND Estado = ?  ORDER BY IdEstado DESC LIMIT 1";
                        PreparedStatement psLastEstado = connection.prepareStatement(queryLastEstado);
                        psLastEstado.setInt(1,IdParte);
                        psLastEstado.setString(2, choiceBoxEstado.getSelectionModel().getSelectedItem().toString());
                        ResultSet rsLastEstado = psLastEstado.executeQuery();

                        // If the row is found, Partes.IdEstado is set to it; otherwise IdEstado
                        // stays 0.
                        if (rsLastEstado.next()){
                            idEstado = rsLastEstado.getInt("IdEstado");
                            String queryUpdateEstado = "UPDATE Partes SET IdEstado = ?  WHERE `Partes`.`IdParte` = " + IdParte + " ";
                            PreparedStatement psUpdateEstado = connection.prepareStatement(queryUpdateEstado);
                            psUpdateEstado.setInt(1, idEstado);
                            psUpdateEstado.execute();
                        }
                        System.out.println("Debes asignar un estado por defecto");

                    }else{
                        // Reached when no state or only the empty entry is selected; Partes keeps
                        // IdEstado 0.
                        System.out.println("El estado no es mayor que 1");
                    }
                    // The writes become permanent only here. The repeat path and any exception
                    // leave the block without reaching this commit.
                    connection.commit();
                    return true;
                }
            } catch (SQLException throwables) {
                // Any SQLException from any step ends up here. The try-with-resources has already
                // closed the connection before this block runs.
                throwables.printStackTrace();
                JOptionPane.showMessageDialog(null, "Error al guardar el parte. No se ha guardado nada.");
            }

        }

        // Reached when there is no connection, when the key is a repeat, or after an SQLException.
        return false;
    }

    /**
     * Empties every text input, hidden descriptions included. The two choice boxes are not reset,
     * so the selected state and worker carry over to the next parte.
     */
    private void Limpiar() {

        textFieldCompania.clear();
        textFieldSiniestro.clear();
        textFieldNombre.clear();
        textFieldApellidos.clear();
        textFieldRazonSocial.clear();
        textFieldDireccion.clear();
        textFieldPoblacion.clear();
        textFieldCP.clear();
        textFieldTelefono1.clear();
        textFieldTelefono2.clear();
        textFieldTelefono3.clear();
        textAreaComentario.clear();
        // Clearing the descriptions from 1 to 10 fires each listener in turn. Once all ten are
        // empty, fields 2 to 10 are hidden again and only field 1 stays visible.
        textFieldDescripcion1.clear();
        textFieldDescripcion2.clear();
        textFieldDescripcion3.clear();
        textFieldDescripcion4.clear();
        textFieldDescripcion5.clear();
        textFieldDescripcion6.clear();
        textFieldDescripcion7.clear();
        textFieldDescripcion8.clear();
        textFieldDescripcion9.clear();
        textFieldDescripcion10.clear();

    }
}
