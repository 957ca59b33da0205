/*
 * A plain holder of two strings, an id and a value.
 */
package sylevan.sayri.Model;

public class GendarModel {
    public String id;
    public String value;
}
