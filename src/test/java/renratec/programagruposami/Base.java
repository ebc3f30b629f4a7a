package renratec.programagruposami;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import renratec.programagruposami.Utils.DBHelper;

/** Shared setup: fresh sample data, the program's windows, SQL reads and the modal messages. */
public abstract class Base extends FxRobot {

    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.registerPrimaryStage();
    }

    @BeforeEach
    void datos() throws Exception {
        String sql = Files.readString(Path.of("sql/GrupoSami.sql")) + Files.readString(Path.of("stubs/datos-ejemplo.sql"));
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + DBHelper.SERVIDOR + ":3306/?allowMultiQueries=true", "DB_USERNAME", "DB_PASSWORD")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS GrupoSami;" + sql);
        }
        for (File f : new File(".").listFiles((d, n) -> n.startsWith("C:"))) {
            f.delete();
        }
    }

    @AfterEach
    void cerrar() throws Exception {
        FxToolkit.cleanupStages();
    }

    /** Starts the program as loaderApp does, with these arguments. */
    void arrancar(String... args) throws Exception {
        FxToolkit.setupApplication(ListadoGeneralController.class, args);
        WaitForAsyncUtils.waitForFxEvents();
    }

    static String valor(String sql, Object... params) throws Exception {
        try (Connection c = DBHelper.getConnection()) {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void ejecutar(String sql, Object... params) throws Exception {
        try (Connection c = DBHelper.getConnection()) {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.execute();
        }
    }

    static int numero(String sql, Object... params) throws Exception {
        return Integer.parseInt(valor(sql, params));
    }

    /** The connections of the program's user that the server holds open, this query's own included. */
    static int conexiones() throws Exception {
        return numero("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'DB_USERNAME'");
    }

    /** Fails when the program has left connections open since the count taken before. */
    static void sinConexionesNuevas(int antes) throws Exception {
        for (int i = 0; i < 20 && conexiones() > antes; i++) {
            Thread.sleep(100);
        }
        assertTrue(conexiones() <= antes, "conexiones abiertas: " + conexiones() + ", antes " + antes);
    }

    interface Pasos {
        void run() throws Exception;
    }

    /** Takes the steps with the database out of reach: a server name that does not resolve. */
    static void sinServidor(Pasos pasos) throws Exception {
        String servidor = DBHelper.SERVIDOR;
        DBHelper.SERVIDOR = "servidor-caido.invalid";
        try {
            pasos.run();
        } finally {
            DBHelper.SERVIDOR = servidor;
        }
    }

    <T> TableView<T> tabla(String id) {
        return lookup(n -> n instanceof TableView && id.equals(n.getId())).query();
    }

    <T> List<T> filas(String id) {
        return List.copyOf(this.<T>tabla(id.substring(1)).getItems());
    }

    /** Right-clicks the row that shows this text and picks the item of the row's menu. */
    void menuFila(String textoCelda, String item) {
        // With no window manager, a window does not get the focus back by itself after a dialog,
        // and a menu shown before it does is hidden again.
        javafx.stage.Window ventana = lookup(textoCelda).query().getScene().getWindow();
        interact(ventana::requestFocus);
        sleep(300);
        rightClickOn(textoCelda);
        try {
            WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> lookup(item).tryQuery().isPresent());
        } catch (java.util.concurrent.TimeoutException e) {
            throw new AssertionError("no menu item " + item);
        }
        clickOn(item);
    }

    /** Writes into the open TextInputDialog and accepts it, or cancels it when texto is null. */
    void dialogo(String texto) {
        if (texto == null) {
            type(KeyCode.ESCAPE);
        } else {
            TextField editor = lookup(".dialog-pane .text-field").query();
            interact(() -> editor.setText(texto));
            type(KeyCode.ENTER);
        }
        // The window that owned the dialog gets the focus back a moment later.
        sleep(500);
    }

    /** Presses a dialog button without waiting, for actions that end in a modal JOptionPane. */
    void pulsarSinEsperar(ButtonType tipo) {
        DialogPane pane = lookup(".dialog-pane").query();
        Platform.runLater(((Button) pane.lookupButton(tipo))::fire);
    }

    /** A mouse click that does not wait for the JavaFX thread, for handlers that show a JOptionPane. */
    void clicSinEsperar(Node nodo) {
        Platform.runLater(() -> nodo.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    void pulsarSinEsperar(Button boton) {
        Platform.runLater(boton::fire);
    }

    /** Waits for the JOptionPane that the program shows, closes it and returns its message. */
    static String cerrarMensaje() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()) {
                    String mensaje = String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
                    SwingUtilities.invokeAndWait(d::dispose);
                    WaitForAsyncUtils.sleep(300, TimeUnit.MILLISECONDS);
                    WaitForAsyncUtils.waitForFxEvents();
                    return mensaje;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Fills the new parte form: client, address, two phones, three encargos, worker and estado. */
    void rellenar(String compania, String siniestro, String trabajador, String estado) {
        escribir("#textFieldCompania", compania, "#textFieldSiniestro", siniestro, "#textFieldNombre", "Pablo",
                "#textFieldApellidos", "Ruiz Soto", "#textFieldDireccion", "Calle Real 33", "#textFieldPoblacion", "Alcalá de Henares",
                "#textFieldCP", "28801", "#textFieldTelefono1", "611000111", "#textFieldTelefono2", "611000222",
                "#textAreaComentario", "Llamar por la tarde");
        TextField d2 = lookup("#textFieldDescripcion2").query();
        assertFalse(d2.isVisible());
        escribir("#textFieldDescripcion1", "Ventana del salón");
        assertTrue(d2.isVisible());
        escribir("#textFieldDescripcion2", "Puerta de cocina", "#textFieldDescripcion3", "Mampara");
        ChoiceBox<String> asignacion = lookup("#choiceBoxAsignacion").query();
        ChoiceBox<String> estados = lookup("#choiceBoxEstado").query();
        interact(() -> {
            asignacion.getSelectionModel().select(trabajador);
            estados.getSelectionModel().select(estado);
        });
    }

    /** Sets the text of each field named by its fx:id, as typing it would. */
    void escribir(String... idsYTextos) {
        for (int i = 0; i < idsYTextos.length; i += 2) {
            javafx.scene.control.TextInputControl campo = lookup(idsYTextos[i]).query();
            String texto = idsYTextos[i + 1];
            interact(() -> campo.setText(texto));
        }
    }
}
