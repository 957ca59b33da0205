package sylevan.sayri.Model;

import java.util.ArrayList;

/**
 * A conversation (Success, Data), the answer to a sent message (chat_status) and one message in
 * it. The admin writes as user_id "1001".
 */
public class ChatModel {
    public String Success;
    public ArrayList<ChatModel> Data;
    public String chat_status;

    public String user_id;
    public String name;
    public String message;
}
