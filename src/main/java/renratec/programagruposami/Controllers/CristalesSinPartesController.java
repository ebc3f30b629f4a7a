/*
 * Lists the cristales that still wait for a parte, joined with their cristal and parte, and offers
 * a right-click menu on each row to edit its comment, open the cristal's details window, assign
 * the cristal to an existing parte, or delete the row. Lista reloads the shared observableList
 * from the database and is called again after each change, so the table shows what is stored. The
 * menu actions work on the table's selected item. Each database step takes its own connection from
 * DBHelper. Comment, assign and delete show an error dialog when no connection is returned, while
 * Lista then leaves the table as it was.
 */
package renratec.programagruposami.Controllers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import renratec.programagruposami.Models.PendientesPartes;
import renratec.programagruposami.Utils.DBHelper;

public class CristalesSinPartesController {

    @FXML
    private TableView<PendientesPartes> tablaSinPartes;
    @FXML
    private TableColumn<PendientesPartes,String> columnaSinParteRelacion;
    @FXML
    private TableColumn<PendientesPartes,String> columnaSinParteMotivo;
    @FXML
    private TableColumn<PendientesPartes,String> columnaSinParteComentario;
    @FXML
    private Label SinPartesLabel;

    /**
     * Built once and reused: Lista clears and refills this same instance, and the table is pointed
     * at it, so reloads replace the rows without creating a new list.
     */
    ObservableList<PendientesPartes> observableList = FXCollections.observableArrayList();

    public void initialize(){
        Lista();

        ContextMenu contextMenu = new ContextMenu();
        MenuItem comentario = new MenuItem(" Comentario ");
        MenuItem verCristal = new MenuItem(" Ver Cristal ");
        MenuItem moverlo = new MenuItem(" Asignarlo a un Parte ");
        MenuItem eliminar = new MenuItem(" Eliminar ");
        contextMenu.getItems().addAll(comentario,verCristal,moverlo,eliminar);

        comentario.setOnAction(event -> {
            CambiarComentario();
        });
        verCristal.setOnAction(event -> {
            VerCristal();
        });
        moverlo.setOnAction(event -> {
            Moverlo();
        });
        eliminar.setOnAction(event -> {
            Eliminar();
        });

        // Each row gets a mouse-pressed handler. The menu items ignore the row given here and act
        // on the table's selected item.
        tablaSinPartes.setRowFactory(tableView -> {
            TableRow<PendientesPartes> tableRow = new TableRow<PendientesPartes>();
            tableRow.setOnMousePressed(mouseEvent -> {
                // A single right click on a filled row shows the menu at the pointer. A left
                // click, or a right click on an empty row below the data, hides it, so the menu
                // never opens for a row with no item behind it.
                if (mouseEvent.isSecondaryButtonDown() && mouseEvent.getClickCount() == 1 && !(tableRow.isEmpty())){
                    contextMenu.show(tablaSinPartes,mouseEvent.getScreenX(),mouseEvent.getScreenY());
                } else if (mouseEvent.isPrimaryButtonDown() && mouseEvent.getClickCount() == 1){
                    contextMenu.hide();
                }else if (mouseEvent.isSecondaryButtonDown() && mouseEvent.getClickCount() == 1 && tableRow.isEmpty()){
                    contextMenu.hide();
                }
            });
            return tableRow;
        });
    }

   private void CambiarComentario(){
       // The id and the current comment are read before the dialog opens, and the comment becomes
       // the dialog's starting text. Cancel leaves the Optional empty and nothing is written. OK
       // writes the text even when unchanged, and an emptied field stores an empty comment.
       int IdPendiente = tablaSinPartes.getSelectionModel().getSelectedItem().getIdPendiente();

       TextInputDialog textInputDialog = new TextInputDialog(tablaSinPartes.getSelectionModel().getSelectedItem().getComentario());

       Optional<String> optionalS = textInputDialog.showAndWait();
       optionalS.ifPresent(s -> {
           try (Connection connection = DBHelper.getConnection()) {
               if (connection != null){
                   String queryComentario = "UPDATE PendientesPartes SET Comentario = ? WHERE IdPendiente = " + IdPendiente + " ";
                   PreparedStatement psComentario = connection.prepareStatement(queryComentario);
                   // getResult returns the same text as s, the value the Optional carries.
                   psComentario.setString(1,textInputDialog.getResult());
                   psComentario.executeUpdate();
                   // Reload so the edited comment shows in the table.
                   Lista();
               }else {
                   JOptionPane.showMessageDialog(null,"Error de conexión");
               }
           }catch (Exception e){
               e.printStackTrace();
           }
       });
   }
   private void VerCristal(){
       try {
           // The FXML is loaded from the classpath root. Loading runs the details controller's
           // initialize before the real id is passed on further down.
           FXMLLoader fxmlLoader2 = new FXMLLoader(DetallesPartesController.class.getClassLoader().getResource("DetallesCristal.fxml"));
           Parent parent = fxmlLoader2.load();
           Stage stage = new Stage();
           stage.setScene(new Scene(parent));
           // The window is shown before it receives its data, so it opens first and is filled by
           // the call below.
           stage.show();
           DetallesCristalController detallesCristalController = fxmlLoader2.getController();
           int idCristal = tablaSinPartes.getSelectionModel().getSelectedItem().getIdCristal();
           String relacion = tablaSinPartes.getSelectionModel().getSelectedItem().getRelacion();
           // Relacion is passed as compania and "" as siniestro, and the details window names its
           // download folder and files from these two. For relacion "AB 4521" the files are named
           // like "AB 4521__<categoria>_<millis>.jpg".
           detallesCristalController.ObtenerIdCristal(idCristal,relacion,"");
       }catch (Exception e){
           e.printStackTrace();
       }
   }
   /**
    * Builds the assignment form in code. The stage is shown without waiting, so the main table
    * stays usable while the form is open, and each click on Enviar is a separate attempt.
    */
   private void Moverlo(){
        PendientesPartes seleccionado = tablaSinPartes.getSelectionModel().getSelectedItem();
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(0, 10, 0, 10));
        gridPane.setAlignment(Pos.CENTER);
        Stage stage = new Stage();
        Scene scene = new Scene(gridPane,300,275);
        stage.setScene(scene);
        stage.setTitle(" Asignar el cristal a un Parte ");

        TextField tfcompania = new TextField();
        tfcompania.setPromptText("Compañía");
        TextField tfsiniestro = new TextField();
        tfsiniestro.setPromptText("Siniestro");
        gridPane.add(new Label("Compañía:"),0,0);
        gridPane.add(tfcompania,1,0);
        gridPane.add(new Label("Siniestro:"),0,1);
        gridPane.add(tfsiniestro,1,1);

        // Hidden until a lookup finds no parte. It is hidden again once a later lookup succeeds.
        Label errorParte = new Label(" Compañía y Siniestro erróneos ");
        errorParte.setVisible(false);
        errorParte.setStyle("-fx-background-color : #ffaadd");
        gridPane.add(errorParte,1,2);

        Button botonEnviar = new Button("Enviar");
        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_RIGHT);
        hbBtn.getChildren().add(botonEnviar);
        gridPane.add(hbBtn, 1, 4);

        stage.show();

        // The cristal moved is the row selected when the form opened, whatever the main table
        // shows when Enviar is clicked. The steps are one transaction: all of them, or none.
        botonEnviar.setOnAction(event -> {
            // A fresh connection is taken for every click.
            Connection connection = DBHelper.getConnection();
            if (connection != null){
                try (connection) {
                    // With autocommit off, nothing below is stored until commit.
                    connection.setAutoCommit(false);
                    // The match is on the exact text typed. Empty fields search for empty strings,
                    // and when several partes match only the first row returned is used.
                    PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Partes WHERE Compania = ? AND Siniestro = ? ");
                    preparedStatement.setString(1,tfcompania.getText());
                    preparedStatement.setString(2,tfsiniestro.getText());
                    ResultSet resultSet = preparedStatement.executeQuery();
                    // No match: the error label shows and the form stays open for another try.
                    // Nothing has been written, and the connection closes without a commit.
                    if (resultSet.next()){
                        errorParte.setVisible(false);
                        int nuevoIdParte = resultSet.getInt("IdParte");

                        // A new "Medido" state is recorded for the target parte before the encargo
                        // that refers to it.
                        PreparedStatement psEstado = connection.prepareStatement("INSERT INTO Estados (IdParte,Estado) VALUES (?,?)");
                        psEstado.setInt(1,nuevoIdParte);
                        psEstado.setString(2,"Medido");
                        psEstado.executeUpdate();

                        // Reads back the newest "Medido" state of that parte. Inside this
                        // transaction that is the row just inserted, since this connection sees
                        // its own uncommitted insert.
                        PreparedStatement preparedStatementIdEstado = connection.prepareStatement("SELECT IdEstado FROM Estados WHERE IdParte = ? AND Estado = ?  ORDER BY IdEstado DESC LIMIT 1");
                        preparedStatementIdEstado.setInt(1,nuevoIdParte);
                        preparedStatementIdEstado.setString(2,"Medido");
                        ResultSet resultSetIdEstado = preparedStatementIdEstado.executeQuery();
                        // If no state is found, no encargo is created, but the cristal is still
                        // moved and the pending row removed.
                        if (resultSetIdEstado.next()){
                            int idEstado = resultSetIdEstado.getInt("IdEstado");
                            // The encargo ties the parte, the cristal and the new state together,
                            // and the pending row's Motivo becomes its Descripcion.
                            PreparedStatement psEncargo = connection.prepareStatement("INSERT INTO Encargos " +
                                    "(IdParte, IdCristal, IdEstado, Descripcion) VALUES (?,?,?,?)");
                            psEncargo.setInt(1,nuevoIdParte);
                            psEncargo.setInt(2,seleccionado.getIdCristal());
                            psEncargo.setInt(3,idEstado);
                            psEncargo.setString(4,seleccionado.getMotivo());
                            psEncargo.executeUpdate();
                        }

                        // The cristal now belongs to the chosen parte.
                        PreparedStatement updateCristal = connection.prepareStatement("UPDATE Cristales SET IdParte = ?  WHERE Cristales.IdCristal = " + seleccionado.getIdCristal() + " ");
                        updateCristal.setInt(1,nuevoIdParte);
                        updateCristal.execute();

                        // Removing the pending row takes the cristal off this list.
                        PreparedStatement psEliminar = connection.prepareStatement("DELETE FROM PendientesPartes WHERE IdPendiente = "+ seleccionado.getIdPendiente() +" ");
                        psEliminar.executeUpdate();
                        // Commit comes before the reload: Lista opens its own connection, which
                        // only sees committed rows.
                        connection.commit();
                        stage.close();
                        Lista();
                        connection.close();
                        JOptionPane.showMessageDialog(null,"Parte cambiado Correctamente.");

                    }else {
                        errorParte.setVisible(true);
                    }
                    // Calling close again on a closed JDBC connection has no effect, and
                    // try-with-resources closes it once more after this.
                    connection.close();
                }catch (Exception e){
                    // Closing the connection before commit undoes the steps already taken.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null,"Error al asignar el cristal. No se ha cambiado nada.");
                }
            }else {
                JOptionPane.showMessageDialog(null,"Error de conexión");
            }
        });
   }
   private void Eliminar(){
       // The id is read before the confirmation. The dialog shows the row's relacion so the user
       // can see which entry goes.
       int IdPendiente = tablaSinPartes.getSelectionModel().getSelectedItem().getIdPendiente();

       Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
       alert.setTitle("Eliminar");
       alert.setHeaderText("¿Deseas eliminar este registro?");
       alert.setContentText(tablaSinPartes.getSelectionModel().getSelectedItem().getRelacion());
       Optional<ButtonType> optionalButtonType = alert.showAndWait();
       // Only OK deletes. Cancel, or closing the dialog, yields a different button, and nothing
       // happens.
       if (optionalButtonType.get() == ButtonType.OK){
           // An id of 0, which getInt also returns for an SQL NULL, is never deleted.
           if (IdPendiente != 0){
               try (Connection connection = DBHelper.getConnection()) {
                   if (connection != null){
                       PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM PendientesPartes WHERE IdPendiente = " + IdPendiente + " ");
                       preparedStatement.executeUpdate();
                       JOptionPane.showMessageDialog(null,"Eliminado Correctamente");
                       // The reload runs after the message is dismissed, because showMessageDialog
                       // blocks until then.
                       Lista();
                   }else {
                       JOptionPane.showMessageDialog(null,"Error de conexión");
                   }
               } catch (SQLException e) {
                   e.printStackTrace();
               }
           }
       }
   }
    /**
     * Rebuilds the whole list from the database.
     */
    private void Lista(){
        SinPartesLabel.setText("En esta ventana podrás gestionar cristales creados pero que le faltan un Parte nuevo\n o le falte adjuntado a un Parte ya creado como una nueva Asignacion.");
        Connection connection = DBHelper.getConnection();
        if (connection != null){
            // The list is only cleared once a connection exists, so without a connection the
            // previous rows stay on screen.
            try (connection) {
                observableList.clear();
                // Inner joins: a pending row whose cristal or parte row is missing does not
                // appear.
                String query = "SELECT * FROM PendientesPartes " +
                        "INNER JOIN Cristales ON PendientesPartes.IdCristal = Cristales.IdCristal " +
                        "INNER JOIN Partes On PendientesPartes.IdParte = Partes.IdParte ";
                PreparedStatement preparedStatement = connection.prepareStatement(query);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()){
                    int idPendienteParte = resultSet.getInt("PendientesPartes.IdPendiente");
                    int idParte = resultSet.getInt("PendientesPartes.IdParte");
                    int idCristal = resultSet.getInt("PendientesPartes.IdCristal");
                    String compania = resultSet.getString("Partes.Compania");
                    String siniestro = resultSet.getString("Partes.Siniestro");
                    String motivo = resultSet.getString("PendientesPartes.Motivo");
                    String comentario = resultSet.getString("PendientesPartes.Comentario");
                    // Compania "AB" and siniestro "4521" give "AB 4521". A null part prints as
                    // "null", since Java string concatenation turns null into that word.
                    String relacion = compania + " " + siniestro;

                    observableList.add(new PendientesPartes(idPendienteParte,idParte,idCristal,relacion,motivo,comentario));
                    // PropertyValueFactory finds the value by name, through relacionProperty() or
                    // getRelacion() on PendientesPartes. The same factories are set again on every
                    // pass of the loop.
                    columnaSinParteRelacion.setCellValueFactory(new PropertyValueFactory<PendientesPartes,String>("Relacion"));
                    columnaSinParteMotivo.setCellValueFactory(new PropertyValueFactory<PendientesPartes,String>("Motivo"));
                    columnaSinParteComentario.setCellValueFactory(new PropertyValueFactory<PendientesPartes,String>("Comentario"));
                }
                tablaSinPartes.setItems(observableList);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
