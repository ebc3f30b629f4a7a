/*
 * Shows one cristal's details in a window. CargarDetallesCristal fills the labels from its
 * Cristales row, CargarImagenesCristal adds one ImageView per Imagenes row loaded over HTTP, and
 * the download button saves those images into a folder under C:\PDFS and opens that folder.
 * FXMLLoader runs initialize before the caller can pass any values, so that first load uses the
 * fields' defaults (0 and null). The caller then calls ObtenerIdCristal, which stores id, compania
 * and siniestro and loads again, and the download handler reads those stored fields when clicked.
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

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import renratec.programagruposami.Utils.DBHelper;

public class DetallesCristalController {
    private static final String SERVIDOR = DBHelper.SERVIDOR;
    @FXML
    HBox horizontalVox;
    @FXML
    Label desccristal;
    @FXML
    Label desperfectos;
    @FXML
    Label modelo;
    @FXML
    Label medidaluz;
    @FXML
    Label medidaEspatula;
    @FXML
    Label medidaofertada;
    @FXML
    Label medidaformulada;
    @FXML
    Label medidamodificada;
    @FXML
    Label sellado;
    @FXML
    Label manufactura;
    @FXML
    Label observaciones;
    @FXML
    Label grestos;
    @FXML
    Label rrecogidos;
    @FXML
    Button botonDescargas;
    /**
     * Set by ObtenerIdCristal and read by the download handler only at click time, so a download
     * uses the latest values passed in.
     */
    int IdCristal;
    String Siniestro;
    String Compania;

    public void initialize(){
        try {
            // Here the fields still hold 0 and null, because FXMLLoader calls this before the
            // caller can pass its values.
            ObtenerIdCristal(IdCristal,Compania,Siniestro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The images are queried again on each click instead of reusing the ImageViews already
        // shown.
        botonDescargas.setOnAction(event -> {
            Connection connection = DBHelper.getConnection();
            if (connection != null){
                try (connection) {
                    PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Imagenes WHERE IdCristal = ?");
                    preparedStatement.setInt(1,IdCristal);
                    ResultSet resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()){

                        String ruta = resultSet.getString("Ruta");
                        String categoria = resultSet.getString("Categoria");

                        String imagen = "http://" + SERVIDOR + "/" + ruta;
                        String directorio = "C:\\PDFS\\" + Compania + " " + Siniestro;
                        // Compania "AB", Siniestro "4521" and categoria "Foto" give "C:\PDFS\AB
                        // 4521\AB_4521_Foto_<millis>.jpg". The time in milliseconds lets a later
                        // download add new files beside earlier ones.
                        String archivo = "C:\\PDFS\\" + Compania + " " + Siniestro +"\\" + Compania + "_" + Siniestro + "_" + categoria + "_"+ System.currentTimeMillis() + ".jpg";

                        File ruta1 = new File(directorio);
                        if (!ruta1.exists()){
                            // mkdirs also creates C:\PDFS itself when it is missing.
                            ruta1.mkdirs();
                        }
                        try {
                            // A failed image is printed and skipped, and the loop goes on with the
                            // next row.
                            savedImage(imagen,archivo);
                        }catch (Exception e){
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
                }catch (SQLException throwables){
                    throwables.printStackTrace();
                }
            }
        });
    }
    /**
     * Copies the URL's stream into the file in 2048-byte chunks until read returns -1. An existing
     * file at that path is overwritten. Both streams are closed, also when the copy fails.
     */
    public void savedImage(String imageUrl, String destinationFile) throws IOException {
        // The stream is opened over HTTP from the URL built by the caller.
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
     * Stores the three values in the fields, then loads details before images. Both loads open
     * their own connection.
     */
    public void ObtenerIdCristal(int idCristal, String compania, String siniestro) throws SQLException {
        IdCristal = idCristal;
        Compania = compania;
        Siniestro = siniestro;
        System.out.println(IdCristal + Compania + Siniestro);
        CargarDetallesCristal();
        CargarImagenesCristal();
    }
    /**
     * Adds the images to horizontalVox without removing children already there.
     */
    private void CargarImagenesCristal(){
        Connection connection = DBHelper.getConnection();
        if (connection != null){
            try (connection) {
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Imagenes WHERE IdCristal = ?");
                preparedStatement.setInt(1,IdCristal);
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()){
                    String ruta = resultSet.getString("Ruta");
                    // An Image made from a URL string loads before the constructor returns, so
                    // width and height are known on the next lines, or 0 when loading failed.
                    Image image = new Image("http://" + SERVIDOR + "/" + ruta);
                    double ancho = image.getWidth();
                    double alto = image.getHeight();

                    ImageView imageView = new ImageView(image);

                    // A picture wider than tall is rotated 90 degrees. ImageView does not keep the
                    // ratio by default, so each picture is stretched to 300 by 500 before
                    // rotating. A rotated one therefore takes up about 500 across and 300 down.
                    if (ancho > alto){
                        imageView.setRotate(90);
                        imageView.setFitWidth(300);
                        imageView.setFitHeight(500);
                    }
                    imageView.setFitWidth(300);
                    imageView.setFitHeight(500);
                    horizontalVox.getChildren().add(imageView);
                }
            }catch (SQLException throwables){
                throwables.printStackTrace();
            }
        }
    }
    /**
     * Only the first matching row is read. With no row, the labels keep the text they got from the
     * FXML.
     */
    private void CargarDetallesCristal() throws SQLException {
        Connection connection = DBHelper.getConnection();
        if (connection != null){
            try (connection) {
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM Cristales WHERE IdCristal = ? ");
                preparedStatement.setInt(1,IdCristal);
                ResultSet resultSet = preparedStatement.executeQuery();
                if (resultSet.next()){
                    String Rotura = resultSet.getString("Rotura");
                    String Material = resultSet.getString("Material");
                    String Tipo = resultSet.getString("Tipo");
                    String Construccion = resultSet.getString("Construccion");
                    String Posicion = resultSet.getString("Posicion");
                    String Desperfectos = resultSet.getString("Desperfectos");
                    int Cantidad = resultSet.getInt("Cantidad");
                    String ModeloA = resultSet.getString("ModeloA");
                    String Camara = resultSet.getString("Camara");
                    String Palilleria = resultSet.getString("Palilleria");
                    String ModeloB = resultSet.getString("ModeloB");
                    // getDouble returns 0 for an SQL NULL, so a missing measure counts as none and
                    // its label is hidden below.
                    double LuzAlto = resultSet.getDouble("LuzAlto");
                    double LuzAncho = resultSet.getDouble("LuzAncho");
                    double EspatulaAlto = resultSet.getDouble("EspatulaAlto");
                    double EspatulaAncho = resultSet.getDouble("EspatulaAncho");
                    double OfertadaAlto = resultSet.getDouble("OfertadaAlto");
                    double OfertadaAncho = resultSet.getDouble("OfertadaAncho");
                    double FormuladaAlto = resultSet.getDouble("FormuladaAlto");
                    double FormuladaAncho = resultSet.getDouble("FormuladaAncho");
                    double ModificadaAlto = resultSet.getDouble("ModificadaAlto");
                    double ModificadaAncho = resultSet.getDouble("ModificadaAncho");
                    String Sellado = resultSet.getString("Sellado");
                    String ManufacturaA = resultSet.getString("ManufacturaA");
                    String Observaciones = resultSet.getString("Observaciones");
                    int Restos = resultSet.getInt("Restos");
                    int Recogido = resultSet.getInt("Recogido");
                    // Rellenamos los Label con los datos del cristal
                    desccristal.setText("Medido: " + Rotura + " " + Material + " " + Tipo + " " + Construccion + " " + Posicion);
                    desperfectos.setText("Estado o desperfectos: "+Desperfectos);
                    modelo.setText("Cristal: " + Cantidad + " " + ModeloA + " " + Camara + " " + Palilleria + " " + ModeloB);
                    // ocultamos las medidas si no tiene ninguna medida
                    if (LuzAlto > 0 || LuzAncho > 0){
                        // Either side above zero is enough: alto 120.5 with ancho 0 shows
                        // "120.5x0.0", as doubles always print with a decimal.
                        medidaluz.setText("Medidas de Luz (Alto x Ancho): " + LuzAlto + "x" + LuzAncho);
                    }else{
                        medidaluz.setVisible(false);
                    }
                    if (EspatulaAlto > 0 || EspatulaAncho > 0){
                        medidaEspatula.setText("Medidas de Espatula (Alto x Ancho): " + EspatulaAlto + "x" + EspatulaAncho);
                    }else {
                        medidaEspatula.setVisible(false);
                    }
                    if (OfertadaAlto > 0 || OfertadaAncho > 0 ){
                        medidaofertada.setText("Medidas ofertadas (Alto x Ancho): " + OfertadaAlto + "x" + OfertadaAncho);
                    }else {
                        medidaofertada.setVisible(false);
                    }
                    if (FormuladaAlto > 0 || FormuladaAncho > 0){
                        medidaformulada.setText("Medidas formuladas (Alto x Ancho): " + FormuladaAlto + "x" + FormuladaAncho);
                    }else {
                        medidaformulada.setVisible(false);
                    }
                    if (ModificadaAlto > 0 || ModificadaAncho > 0){
                        medidamodificada.setText("Medidas modificadas (Alto x Ancho): " + ModificadaAlto + "x" + ModificadaAncho);
                    }else{
                        medidamodificada.setVisible(false);
                    }

                    sellado.setText("Sellado: "+Sellado);
                    manufactura.setText("Manufactura: "+ ManufacturaA);
                    // Empty or NULL observaciones hide the label instead of showing an empty heading.
                    if (Observaciones != null && Observaciones.length() > 0){
                        observaciones.setText("Observaciones: "+ Observaciones + "\n");
                    }else {
                        observaciones.setVisible(false);
                    }
                    // Only the value 1 counts as yes. 0, NULL (read as 0) or any other number
                    // shows the negative text, and Recogido below follows the same rule.
                    if (Restos == 1){
                        grestos.setText("Guarda restos");
                    }else {
                        grestos.setText("No guarda restos");
                    }
                    if (Recogido == 1){
                        rrecogidos.setText("Restos recogidos");
                    }else {
                        rrecogidos.setText("Restos NO recogidos");
                    }
                }
            }catch (SQLException throwables){
                throwables.printStackTrace();
            }
        }
    }
}
