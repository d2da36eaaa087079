package com.evdania.api;

import com.evdania.features.MyZambiaPost;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Api requests builder
 *
 */
public interface ApiInterface {

    /**
     * Registers the user
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> RegisterUser(@Query("task") String task,
                                    @Query("user") String user,
                                    @Query("fname") String fname,
                                    @Query("lname") String lname,
                                    @Query("sex") String sex,
                                    @Query("age") String age,
                                    @Query("email") String email,
                                    @Query("address") String address,
                                    @Query("town") String town,
                                    @Query("education") String education,
                                    @Query("version") int versionCode,
                                    @Query("token") String token,
                                    @Query("key") String key,
                                    @Query("timezone") String timezone);

    /**
     * Gets client configuration
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> ServerHandshake(@Query("task") String task,
                                       @Query("version") int versionCode,
                                       @Query("token") String token,
                                       @Query("key") String key,
                                       @Query("timezone") String timezone);

    /**
     * Gets static page content
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetContent(@Query("task") String task,
                                       @Query("version") int versionCode,
                                       @Query("token") String token,
                                       @Query("key") String key);

    /**
     * Gets an existing profile
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetProfile(@Query("task") String task,
                                  @Query("user") String user,
                                  @Query("version") int versionCode,
                                  @Query("token") String token,
                                  @Query("key") String key);

    /**
     * Gets schedules by search word
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetBySearch(@Query("task") String task,
                                    @Query("version") int versionCode,
                                    @Query("token") String token,
                                    @Query("key") String key,
                                    @Query("offset") int offset,
                                    @Query("q") String q);

    /**
     * Gets schedules by job category
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetJobsType(@Query("task") String task,
                                  @Query("user") String user,
                                  @Query("version") int versionCode,
                                  @Query("token") String token,
                                  @Query("key") String key,
                                  @Query("offset") int offset,
                                  @Query("q") String q);

    /**
     * Gets schedules by area
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetAreas(@Query("task") String task,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("offset") int offset,
                                   @Query("town") String town);

    /**
     * Gets schedules by group
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetGroups(@Query("task") String task,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("offset") int offset,
                                   @Query("town") String town);

    /**
     * Gets all the groups in an area
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetGroupAreas(@Query("task") String task,
                                 @Query("version") int versionCode,
                                 @Query("token") String token,
                                 @Query("key") String key,
                                 @Query("offset") int offset,
                                 @Query("group") String group);

    /**
     * Gets all schedules in an area
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetAreaSchedules(@Query("task") String task,
                                     @Query("version") int versionCode,
                                     @Query("token") String token,
                                     @Query("key") String key,
                                     @Query("offset") int offset,
                                     @Query("group") String group,
                                     @Query("id") String id);

    /**
     * Gets notifications by user
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetUserNotifications(@Query("task") String task,
                                      @Query("version") int versionCode,
                                      @Query("token") String token,
                                      @Query("key") String key,
                                      @Query("offset") int offset);
    /**
     * Gets comments by post
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetComments(@Query("task") String task,
                                   @Query("id") String id,
                                   @Query("subject") int subject,
                                   @Query("user") String user,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("offset") int offset);
    /**
     * Gets summary schedules by post
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> GetSummaryJobsType(@Query("task") String task,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("offset") int offset,
                                   @Query("q") String q,
                                   @Query("id") String id);
    /**
     * Adds a new notification to the server
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> AddUserNotification(@Query("task") String task,
                                           @Query("title") String title,
                                           @Query("body") String body,
                                           @Query("version") int versionCode,
                                           @Query("token") String token,
                                           @Query("key") String key,
                                           @Query("group") String group);
    /**
     * Adds a post vote
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> AddPostVote(@Query("task") String task,
                                   @Query("id") String id,
                                   @Query("user") String user,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("vtype") int vtype,
                                   @Query("source") int source);

    /**
     * Adds a post comment vote
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> AddCommentVote(@Query("task") String task,
                                      @Query("id") String id,
                                      @Query("user") String user,
                                      @Query("version") int versionCode,
                                      @Query("token") String token,
                                      @Query("key") String key,
                                      @Query("vtype") int vtype);


    /**
     * Adds a post save
     */
    @GET("ApiClient.php")
    Call<MyZambiaPost> AddPostSave(@Query("task") String task,
                                   @Query("id") String id,
                                   @Query("user") String user,
                                   @Query("version") int versionCode,
                                   @Query("token") String token,
                                   @Query("key") String key,
                                   @Query("source") int source);

    /**
     * Adds a comment
     */
    @POST("ApiClient.php")
    Call<MyZambiaPost> AddComment(@Query("task") String task,
                                  @Query("comment") String comment,
                                  @Query("id") String id,
                                  @Query("subject") int subject,
                                  @Query("user") String user,
                                  @Query("version") int versionCode,
                                  @Query("token") String token,
                                  @Query("key") String key);

    /**
     * Adds a comment with image
     */
    @POST("ApiClient.php")
    @Multipart
    Call<MyZambiaPost> AddCommentImage(@Query("task") String task,
                                  @Query("comment") String comment,
                                  @Query("id") String id,
                                  @Query("subject") int subject,
                                  @Query("user") String user,
                                  @Query("version") int versionCode,
                                  @Query("token") String token,
                                  @Query("key") String key,
                                  @Part MultipartBody.Part file);
}
