package sylevan.sayri.Model;

import java.util.ArrayList;

/**
 * The login answer: Success is "true" for a known email and password, and UserData then holds
 * that user.
 */
public class LoginModel {
    public String Success;
    public ArrayList<LoginModel> UserData;

    public String name;
    public String user_id;
    public String email;
    public String phone;
}
