/*
 * Opens MySQL connections over JDBC and checks login credentials against the Trabajadores table.
 * Both paths build the same URL from SERVIDOR, PORT and DB_NAME on every call. Either path sends
 * any SQLException to printSQLException instead of throwing it.
 */
package renratec.programagruposami.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBHelper {
    public static String SERVIDOR=System.getProperty("servidor", "db.servidor.example");
    private static int PORT = 3306;
    private static String DB_NAME = "GrupoSami";
    private static String USERNAME = "DB_USERNAME";
    private static String PASSWORD ="DB_PASSWORD";

    /**
     * Shared static field that each getConnection call overwrites. The caller owns the returned
     * connection and is responsible for closing it.
     */
    private static Connection connection;

    /**
     * Opens a fresh connection on each call rather than reusing an earlier one. If the connection
     * fails, it logs the error and returns null, so callers must check for null.
     */
    public static Connection getConnection(){

        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PORT + "/" + DB_NAME, USERNAME, PASSWORD);


        } catch (SQLException ex) {
            printSQLException(ex);
            connection = null;

        }

        return connection;
    }

    /**
     * An instance method, unlike getConnection, so it needs a DBHelper object. It returns true
     * only when at least one row matches both the user and the password exactly. It returns false
     * when no row matches or when any SQLException occurs.
     */
    public boolean ValidacionLogin(String usuario, String Contrasena)
    {
        PreparedStatement preparedStatement = null;
        // Closing the connection also closes its statement and result set.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":" + PORT + "/" + DB_NAME, USERNAME,PASSWORD)) {

            // Both values go in as bound parameters, so quotes inside them are treated as data,
            // not as SQL.
            String query = "SELECT Usuario, Contrasena FROM Trabajadores WHERE Usuario = ? AND Contrasena = ? ";

            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, usuario);
            preparedStatement.setString(2, Contrasena);

            ResultSet res = preparedStatement.executeQuery();

                if(res.next()){
                    System.out.println("login correcto");

                    return true;
                }else {
                    return false;
                }

        } catch (SQLException ex) {
            printSQLException(ex);
        }
        return false;
    }

    /**
     * SQLException is iterable over its chained exceptions, so each chained SQLException is logged
     * with its stack trace, SQLState and error code. The message and the walk through the cause
     * chain are always read from the top-level ex, and the causes are printed to standard output.
     */
    public static void printSQLException(SQLException ex) {
        for (Throwable e: ex) {
            if (e instanceof SQLException) {
                e.printStackTrace(System.err);
                System.err.println("SQLState: " + ((SQLException)e).getSQLState());
                System.err.println("Codigo de Error: " + ((SQLException)e).getErrorCode());
                System.err.println("Mensaje: " + ex.getMessage());
                Throwable t = ex.getCause();

                while (t != null) {
                    System.out.println("Motivo: " + t);
                    t = t.getCause();
                }
            }
        }
    }

}
