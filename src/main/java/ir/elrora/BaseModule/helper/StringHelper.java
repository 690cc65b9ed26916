/*
 * Static string helpers that cut trailing characters and format an eight-digit integer as a
 * slash-separated date.
 */
package ir.elrora.BaseModule.helper;

public class StringHelper {
    /**
     * str is returned unchanged unless it is longer than charForRemove, so ("abc", 2) gives "a"
     * and ("ab", 2) gives "ab"; a null str, or ("abc", -1) where substring runs past the end,
     * lands in the catch and gives "".
     */
    public static String RemoveLastChar(String str, int charForRemove) {
        try {
            if (str.length() > charForRemove) {
                str = str.substring(0, str.length() - charForRemove);

            }
        }
        catch (Exception e)
        {
            str="";
        }
        return str;
    }


    /**
     * 12345678 becomes "1234/56/78"; zero, negatives and values that do not have exactly eight
     * digits return "".
     */
    public static String showIntToDate (int date) {
        try {
            if (date > 0 && Integer.toString(date).length()==8)
                return Integer.toString(date).substring(0, 4) + "/" +
                        Integer.toString(date).substring(4, 6) + "/" +
                        Integer.toString(date).substring(6, 8);

        } catch (Exception e) {

        }

        return "";
    }




}
