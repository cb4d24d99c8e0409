/*
 * Static string helpers: a byte shift, numeric checks built on the JDK parsers, an HTML-stripping
 * truncation and null-tolerant empty and trim checks.
 */
package tw.com.eltafen.lib.commonforums_master.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    public static String addString(String basicChar, int addNumber) {
        // Bytes come from the platform default charset, each is shifted by addNumber and wrapped
        // to 8 bits by the cast, and the result is decoded as UTF-8, so "A" with 1 becomes "B".
        byte[] temp = basicChar.getBytes();
        for (int i = 0; i < temp.length; i++) {
            temp[i] = (byte) (temp[i] + addNumber);
        }
        String str = null;
        try {
            str = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }
    
    public static boolean isDouble(String str){
        boolean flag = false;
        try{
            Double.parseDouble(str);
            //只有double可包含'.'
            if(str.contains(".")){
                flag = true;
            }
        }catch(NumberFormatException e){
            
        }
        return flag;
    }
    public static boolean isEmpty(String s){
        // Whitespace counts as non-empty, so " " returns false.
        return s == null || "".equals(s);
    }
    
    public static boolean isInteger(String str){
        boolean flag = false;
        try{
            // Only values within int range pass, so "2147483648" gives false.
            Integer.parseInt(str);
            flag = true;
        }catch(NumberFormatException e){
            
        }
        return flag;
    }
    
    public static boolean isNumber(String str){
        return isInteger(str) || isDouble(str);
    }
    
   
    /**
     * Null or blank input gives "". Otherwise it removes entities, then tags, then any stray ( / >
     * ) < characters, so "<b>Hi</b>&amp;" becomes "Hi". Text longer than length is cut to length
     * and gets "......" appended.
     */
    public static String splitAndFilterString(String input, int length) {
      if (input == null || "".equals(input.trim())) {
          return "";
      }
      // 去掉所有html元素,
      String str = input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
      int len = str.length();
      if (len <= length) {
          return str;
      } else {
          str = str.substring(0, length);
          str += "......";
      }
      return str;
  }
    
    public static String trim(String str){
        String s = str;
        if(!isEmpty(str)){
            // Null passes through as null and "" as "".
            s = str.trim();
        }
        return s;
    }
    
}
