/*
 * Wraps one JDBC connection per instance, opened in the constructor from the db_url, db_usuario
 * and db_password entries of general.properties. Calls go in the order prepare, bind, execute,
 * then first or next with fetchRow to read rows, and finally close. Every SQL failure goes to
 * error, which closes the connection and throws an unchecked RuntimeException, so callers never
 * handle SQLException. execute also stores its result in the static rs, which all instances share
 * and each execute replaces.
 */
package gardeRia.utils;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public class DBO {
    // Resultado de la ultima consulta ejecutada
    public static ResultSet rs;

    private Connection conn;
    /**
     * Statement from the latest prepare; a later prepare replaces it.
     */
    private CallableStatement stmt;
    // Resultado de la ultima consulta de esta conexion
    private ResultSet result;

    /**
     * Abre la conexion con los datos de general.properties
     */
    public DBO() {
        Properties props = new Properties();
        try {
            // Loaded from the classpath, so the file must be packaged with the application.
            InputStream handler = getClass().getResourceAsStream("/resources/config/general.properties");
            props.load(handler);
            handler.close();
            conn = DriverManager.getConnection(props.getProperty("db_url"),
                    props.getProperty("db_usuario"), props.getProperty("db_password"));
        } catch (Exception e) {
            error(e);
        }
    }

    public void prepare(String sql) {
        try {
            // A scrollable result set is needed for first(), which JDBC refuses on a forward-only
            // result.
            stmt = conn.prepareCall(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException e) {
            error(e);
        }
    }

    public void bindString(int index, String value) {
        try {
            // A null string is sent as SQL NULL of type VARCHAR.
            if (value == null) {
                stmt.setNull(index, Types.VARCHAR);
            } else {
                stmt.setString(index, value);
            }
        } catch (SQLException e) {
            error(e);
        }
    }

    public void bindInt(int index, int value) {
        try {
            stmt.setInt(index, value);
        } catch (SQLException e) {
            error(e);
        }
    }

    public void bindFloat(int index, float value) {
        try {
            stmt.setFloat(index, value);
        } catch (SQLException e) {
            error(e);
        }
    }

    public void execute() {
        try {
            // result is null when the call produced no result set, as with a plain update count.
            result = stmt.execute() ? stmt.getResultSet() : null;
            rs = result;
        } catch (SQLException e) {
            error(e);
        }
    }

    public boolean first() {
        try {
            return result.first();
        } catch (SQLException e) {
            error(e);
        }
        return false;
    }

    public boolean next() {
        try {
            return result.next();
        } catch (SQLException e) {
            error(e);
        }
        return false;
    }

    /**
     * Valores de las columnas del renglon actual
     */
    public Object[] fetchRow() {
        try {
            // JDBC columns are numbered from 1, so array slot i holds column i + 1.
            Object[] row = new Object[result.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = result.getObject(i + 1);
            }
            return row;
        } catch (SQLException e) {
            error(e);
        }
        return null;
    }

    /**
     * Inicia una transaccion: nada queda guardado hasta commit(); si se cierra antes, se descarta
     */
    public void beginTransaction() {
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            error(e);
        }
    }

    public void commit() {
        try {
            conn.commit();
        } catch (SQLException e) {
            error(e);
        }
    }

    public void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            error(e);
        }
    }

    /**
     * The SQL exception is kept as the cause of the RuntimeException.
     */
    private void error(Exception e) {
        // Quien llama ya no llega a su close(): liberar aqui la conexion
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ignorada) {
        }
        throw new RuntimeException("Error de base de datos: " + e.getMessage(), e);
    }
}
