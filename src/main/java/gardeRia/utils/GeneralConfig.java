package gardeRia.utils;

import java.io.InputStream;
import java.util.Properties;

public final class GeneralConfig {
    private int idTienda=0;
    private String nombreTienda="";
    private float TasaIVA=0;
    private String dir_l1="";
    private String dir_l2="";
    private String dir_l3="";
    private String dir_l4="";
    private int desglosaTotal=0;
    public String defaultImage=null;
    private String puertoImpresora="";

    public String getPuertoImpresora() {
        return puertoImpresora;
    }

    public int getDesglosaTotal() {
        return desglosaTotal;
    }

    public void setDesglosaTotal(int desglosaTotal) {
        this.desglosaTotal = desglosaTotal;
    }
    
    


    public String getDir_l1() {
        return dir_l1;
    }

    public void setDir_l1(String dir_l1) {
        this.dir_l1 = dir_l1;
    }

    public String getDir_l2() {
        return dir_l2;
    }

    public void setDir_l2(String dir_l2) {
        this.dir_l2 = dir_l2;
    }

    public String getDir_l3() {
        return dir_l3;
    }

    public void setDir_l3(String dir_l3) {
        this.dir_l3 = dir_l3;
    }

    public String getDir_l4() {
        return dir_l4;
    }

    public void setDir_l4(String dir_l4) {
        this.dir_l4 = dir_l4;
    }

    
    public int getIdTienda() {
        return idTienda;
    }

    public void setIdTienda(int idTienda) {
        this.idTienda = idTienda;
    }

    
    public String getNombreTienda() {
        return nombreTienda;
    }

    public void setNombreTienda(String nombreTienda) {
        this.nombreTienda = nombreTienda;
    }

    public float getTasaIVA() {
        return TasaIVA;
    }
    
    public void setTasaIVA(float TasaIVA) {
        this.TasaIVA = TasaIVA;
    }
    

    public  GeneralConfig(){
        // Acceso a las propiedades de ese archivo
        Properties props = new Properties();
        try{
            // Obtener todos los parametros del archivo
            InputStream handler = getClass().getResourceAsStream("/resources/config/general.properties");
            props.load(handler);
            handler.close();
            
            // Alimentar los valores iniciales en memoria
            this.setDir_l1(props.getProperty("dir_l1"));
            this.setDir_l2(props.getProperty("dir_l2"));
            this.setDir_l3(props.getProperty("dir_l3"));
            this.setDir_l4(props.getProperty("dir_l4"));
            this.setNombreTienda(props.getProperty("NombreTienda"));
            this.setTasaIVA(Float.parseFloat(props.getProperty("IVA"))/100);
            this.puertoImpresora = props.getProperty("PuertoImpresora");
            
            // Leer la tienda desde la configuracion en la base de datos
            // Objeto para acceso a base de datos
            DBO db = new DBO();
            db.prepare("{CALL stp_configuracion()}");
            db.execute();
            
            // Leer el resultado
            db.first();
            Object[] row = db.fetchRow();
            db.close();
            
            // Establecer valores desde la base de datos
            this.setIdTienda(Integer.parseInt(row[0].toString()));
            this.defaultImage = row[1].toString();
            this.setDesglosaTotal(Integer.parseInt(row[3].toString()));
            
        }catch(Exception e){
            System.out.println("Error al leer la configuracion: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("Error al leer la configuracion: " + e.getMessage(), e);
        }
        
    }
    
    
}
