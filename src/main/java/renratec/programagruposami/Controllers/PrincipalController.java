package renratec.programagruposami.Controllers;

import java.io.IOException;
import java.sql.Connection;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import renratec.programagruposami.ListadoGeneralController;
import renratec.programagruposami.Utils.DBHelper;

/**
 * Main window. It shows the connection status in a label and swaps the content of panelMutable
 * based on the menu choice.
 */
public class PrincipalController {
    @FXML
    public AnchorPane anchorPane;
    @FXML
    public Pane panelMutable;
    @FXML
    public Label textControl;
    @FXML
    public MenuBar menuBar;
    @FXML
    public MenuItem menuNuevoParte;
    @FXML
    public MenuItem menuAsignarParte;
    @FXML
    public MenuItem menuListadoPartes;

    /**
     * The connection is opened here only to set the status label.
     */
    public void initialize(){
            try {
                Connection connection = DBHelper.getConnection();
                if(connection!=null){
                    textControl.setText("Con Conexion");
                }else{
                    textControl.setText("Sin CONEXION");
                }
            }catch(Exception e){
                e.printStackTrace();
                textControl.setText("Sin CONEXION");
            }
            //ACCION AL PULSAR EL CONTROL DE NUEVO PARTE EN EL MENU
            menuNuevoParte.setOnAction(event -> {
                // The pane is cleared first so only one view is shown. Each menu choice loads the
                // FXML again with a new controller, so list views read the database again. A
                // missing resource throws NullPointerException from requireNonNull, and the
                // IOException catch below does not catch it.
                try {
                    //LIMPIA LOS PANELES
                    panelMutable.getChildren().clear();
                    //AÑADE AL PANEL MUTABLE LA FXML DE NUEVO PARTE MEDIANTE EL LOADER
                    panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(NuevoParteController.class.getClassLoader().getResource("NuevoParte.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            //ACCION AL PULSAR EL CONTROL DE ASIGNAR PARTE EN EL MENU
            menuAsignarParte.setOnAction(event -> {
                try {
                    //LIMPIA EL PANEL
                    panelMutable.getChildren().clear();
                    //AÑADE AL PANEL MUTABLE LA FXML DE ASIGNAR MEDIANTE EL LOADER
                    panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(ListadoAsignacionController.class.getClassLoader().getResource("ListaAsignacion.fxml"))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        //ACCION AL PULSAR EL CONTROL DE LISTADO DE PARTES EN EL MENU
        menuListadoPartes.setOnAction(event -> {
            try {
                //LIMPIA EL PANEL
                panelMutable.getChildren().clear();
                //AÑADE AL PANEL MUTABLE LA FXML DEL LISTADO GENERAL MEDIANTE EL LOADER
                panelMutable.getChildren().add(FXMLLoader.load(Objects.requireNonNull(ListadoGeneralController.class.getClassLoader().getResource("listadoGeneral.fxml"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
