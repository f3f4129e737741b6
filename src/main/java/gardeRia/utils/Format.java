package gardeRia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Format {
    private Pattern pMoney = Pattern.compile("-?\\$?[,\\d]*(\\.\\d+)?");
    
    public String formatNumber(String value){
        String retval = "";
        String signo="", entera="0", decimal="00";
        value = value.trim();
        Matcher match = pMoney.matcher(value);
        if (match.matches()){
            // Obtener signo
            signo = value.replaceAll("(^-?).*", "$1");
            
            // Obtener enteros y decimales
            String[] parts = value.split("\\.");
            if (!parts[0].equals("")){
                entera = parts[0];
            }
            if (parts.length > 1) {
                decimal = parts[1];
            }
            
            // Quitar cualquier caracter extraño en la parte entera (ej: $)
            entera = new StringBuilder(entera.replaceAll("[^\\d]","")).reverse().toString();
            // Meter coma cada 3 digitos
            entera = new StringBuilder(entera.replaceAll("(\\d{3})","$1,")).reverse().toString();
            // Decimales
            decimal = String.format("%-2s", decimal).replace(' ', '0');
            
            // Rearmar numero en formato
            retval = signo + entera.replaceAll("^,(.*)", "$1") + "." + decimal;
        }
        return retval;
    }
    
    public String formatNumber(Object value){
        return formatNumber(value.toString());
    }
    
    
    public String unformatNumber(String value){
        // Conservar solo digitos, el signo y el punto decimal
        return value.replaceAll("[^\\d\\.-]","");
    }
    
    public String unformatNumber(Object value){
        return unformatNumber(value.toString());
    }
    
   
    public Float toFloat(String value){
        return Float.parseFloat(this.unformatNumber(value));
    }
    
    public Float toFloat(Object value){
        return Float.parseFloat(this.unformatNumber(value));
    }
    
    
    public BigDecimal toBigDecimal(Object value){
        return BigDecimal.valueOf(Double.parseDouble(this.unformatNumber(value)));
    }
    
    public BigDecimal setAmount(Object value, int scale, RoundingMode rounding){
        return new BigDecimal(this.unformatNumber(value)).setScale(scale, rounding);
    }
    
    
    public int toInt(Object value){
        return Integer.parseInt(value.toString().trim());
    }
    
    
    public BigDecimal round(BigDecimal number, int decimals){
        return number.setScale(decimals, BigDecimal.ROUND_HALF_UP);
    }
    
    
}
