/*
 * A plain holder with one string field, cat_name, and nothing else.
 */
package sylevan.sayri.Model;

public class MessageMeModel {
    public String cat_name;
}
