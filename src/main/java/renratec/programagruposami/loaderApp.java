/*
 * Starts the program by passing the command-line arguments to ListadoGeneralController.main.
 */
package renratec.programagruposami;

public class loaderApp {
    public static void main(String[] args) {
        ListadoGeneralController.main(args);
    }
}
