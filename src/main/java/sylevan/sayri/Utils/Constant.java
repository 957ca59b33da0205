package sylevan.sayri.Utils;

public class Constant {
    public static final String Neterror = "इंटरनेट कनेक्शन नहीं है, कृपया कनेक्शन जाँचें।";
    /**
     * The query form's gender choices: male first, then female.
     */
    public static final String[] gendarArray = {"पुरुष", "महिला"};
}
