package sylevan.sayri.Model;

/**
 * The answer to a sent query (comments_status) or sayri (sayri_status): "success" or a failure.
 */
public class CommentsModel {
    public String comments_status;
    public String sayri_status;
}
