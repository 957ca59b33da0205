package sylevan.sayri.Model;

import java.util.ArrayList;

/**
 * A page of posts as the API sends it, and each post in it. Gson maps the fields by their JSON
 * keys: "success" is "true" when the request worked, and "Success" is "false" once the feed has
 * no more posts.
 */
public class PostData {
    public String success;
    public String Success;
    public ArrayList<PostData> data;

    private String title;
    private String descriptions;
    private String category;
    private String category_name;
    private String writen_by;

    public String getTitle() {
        return title;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getWriten_by() {
        return writen_by;
    }
}
