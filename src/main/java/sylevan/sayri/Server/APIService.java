/*
 * Declares the app's Retrofit endpoints, each returning a Call that a caller runs with execute()
 * or enqueue(), with Gson filling the model named in its type parameter. Every endpoint except
 * update_check is form-encoded and sends its arguments as fields under the names given in @Field.
 */
package sylevan.sayri.Server;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import sylevan.sayri.Model.ChatModel;
import sylevan.sayri.Model.CommentsModel;
import sylevan.sayri.Model.LoginModel;
import sylevan.sayri.Model.PostData;
import sylevan.sayri.Model.RegistrationModel;
import sylevan.sayri.Utils.ForceUpdateChecker;

/**
 * The app's API: form-encoded POSTs answered with JSON.
 */
public interface APIService {

    /**
     * Pages the feed with limit and offset passed as strings, for example limit "20" and offset
     * "0" for the first page; PostData's Success field turns "false" once no posts remain.
     */
    @FormUrlEncoded
    @POST("posts")
    Call<PostData> savePost(@Field("limit") String limit, @Field("offset") String offset);

    /**
     * Takes one category key, such as "dua", and returns that category's posts in a single answer
     * with no paging.
     */
    @FormUrlEncoded
    @POST("category_posts")
    Call<PostData> categoryPost(@Field("category") String category);

    @FormUrlEncoded
    @POST("login")
    Call<LoginModel> login(@Field("email") String email, @Field("password") String password);

    /**
     * The answer's user_status distinguishes success, an email already registered
     * ("duplicate_user") and other failures.
     */
    @FormUrlEncoded
    @POST("registration")
    Call<RegistrationModel> registration(@Field("name") String name, @Field("email") String email,
                                         @Field("phone") String phone, @Field("gender") String gender,
                                         @Field("password") String password);

    /**
     * Returns the whole conversation of the user with this user_id.
     */
    @FormUrlEncoded
    @POST("chat")
    Call<ChatModel> chatDataPost(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("send_chat")
    Call<ChatModel> sendChatDataPost(@Field("name") String name, @Field("user_id") String userId,
                                     @Field("message") String message);

    /**
     * Seven form fields; the answer reports through CommentsModel.comments_status.
     */
    @FormUrlEncoded
    @POST("comments")
    Call<CommentsModel> comments(@Field("name") String name, @Field("email") String email,
                                 @Field("subject") String subject, @Field("phone") String phone,
                                 @Field("gender") String gender, @Field("message") String message,
                                 @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("add_sayri")
    Call<CommentsModel> addSayri(@Field("title") String title, @Field("message") String message,
                                 @Field("user_id") String userId);

    /**
     * Sends no fields, so it carries no form encoding; the answer maps onto
     * ForceUpdateChecker.UpdateInfo.
     */
    @POST("update_check")
    Call<ForceUpdateChecker.UpdateInfo> updateCheck();
}
