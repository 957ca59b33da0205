package sylevan.sayri.Model;

/**
 * The registration answer: "success", "duplicate_user" for an email already taken, else a failure.
 */
public class RegistrationModel {
    public String user_status;
}
