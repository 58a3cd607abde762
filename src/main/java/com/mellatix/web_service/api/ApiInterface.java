/*
 * Declares the Retrofit contract for the backend, resolved against the base URL that ApiClient
 * sets up. Every endpoint but FileUpload is a GET that carries all its arguments as path segments,
 * even writes such as registration, menu edits and votes. Gson turns each reply into either a
 * plain Integer or String or one of the response wrapper types. Nothing is sent until a caller
 * enqueues or executes the returned Call.
 */
package com.mellatix.web_service.api;

import com.mellatix.web_service.response.CommentsResponse;
import com.mellatix.web_service.response.HistoryResponse;
import com.mellatix.web_service.response.LoginResponse;
import com.mellatix.web_service.response.MenusResponse;
import com.mellatix.web_service.response.ParticipantsResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiInterface {

    /**
     * The reply body is parsed by Gson straight into a String rather than a wrapper type.
     */
    @GET("GetHostVoteService/{host_id}")
    Call<String> GetHostVoteService(@Path("host_id") int host_id);

    @GET("GetAllMenus")
    Call<MenusResponse> GetAllMenus();


    @GET("UserUpdate/{id}/{email}/{nameSurname}/{address}/{phoneNumber}/{imgUrl}/{about}")
    Call<Integer> UserUpdate(@Path("id") int id, @Path("email") String email, @Path("nameSurname") String nameSurname,
                             @Path("address") String address, @Path("phoneNumber") String phoneNumber,
                             @Path("imgUrl") String imgUrl, @Path("about") String about);

    @GET("SendResetPasswordLink/{email}")
    Call<Integer> SendResetPasswordLink(@Path("email") String email);

    @GET("UserGetHistory/{user_id}")
    Call<HistoryResponse> UserGetHistory(@Path("user_id") int user_id);

    /**
     * This and UserAddRequest use the same user/menu pair, so one request can be undone by the
     * other.
     */
    @GET("UserDeleteRequest/{user_id}/{menu_id}")
    Call<Integer> UserDeleteRequest(@Path("user_id") int user_id,@Path("menu_id") int menu_id);

    @GET("UserAddRequest/{user_id}/{menu_id}")
    Call<Integer> UserAddRequest(@Path("user_id") int user_id,@Path("menu_id") int menu_id);

    @GET("HostGetParticipants/{menu_id}")
    Call<ParticipantsResponse> HostGetParticipants(@Path("menu_id") int menu_id);

    /**
     * The whole comment text travels as one encoded path segment.
     */
    @GET("UserAddComment/{user_id}/{host_id}/{comment}")
    Call<Integer> UserAddComment(@Path("user_id") int user_id,@Path("host_id") int host_id, @Path("comment") String comment);

    @GET("GetComments/{host_id}")
    Call<CommentsResponse> GetComments(@Path("host_id") int host_id);

    @GET("UserAddVote/{user_id}/{host_id}/{vote}")
    Call<Integer> UserAddVote(@Path("user_id") int user_id, @Path("host_id") int host_id, @Path("vote") int vote);

    /**
     * The argument order has to match the segment order in the template, because the server reads
     * values by position.
     */
    @GET("RegisterUser/{email}/{password}/{nameSurname}/{phone}/{userType}/{imgUrl}/{identityUrl}/{address}")
    Call<Integer> RegisterUser(@Path("email") String email, @Path("password") String password,
                               @Path("nameSurname") String nameSurname, @Path("phone") String phone,
                               @Path("userType") int userType, @Path("imgUrl") String imgUrl,
                               @Path("identityUrl") String identityUrl, @Path("address") String address);

    @GET("Login/{email}/{password}")
    Call<LoginResponse>Login(@Path("email") String email, @Path("password") String password);

    /**
     * The caller builds the Part, including its form-data name and filename, and the server reply
     * comes back as a String.
     */
    @Multipart
    @POST("FileUpload")
    Call<String> FileUpload(@Part MultipartBody.Part file);

    @GET("HostDeleteMenu/{menu_id}")
    Call<Integer>HostDeleteMenu(@Path("menu_id") int menu_id);


    /**
     * Seventeen segments, with lat, lng and price passed as Strings so the caller decides their
     * number format, and count, mealtype, currency and usertype sent as integers.
     */
    @GET("HostAddMenu/{host_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}")
    Call<Integer> HostAddMenu(@Path("host_id") int host_id, @Path("menu_items") String menu_items,
                              @Path("price") String price, @Path("lat") String lat,
                              @Path("lng") String lng, @Path("img_url") String img_url,
                              @Path("img_url_1") String img_url_1, @Path("img_url_2") String img_url_2,
                              @Path("address") String address, @Path("count") int count,
                              @Path("about") String about, @Path("features") String features,
                              @Path("mealtype") int mealtype,@Path("currency") int currency,
                              @Path("usertype") int usertype, @Path("startdate") String startdate,
                              @Path("enddate") String enddate);

    /**
     * Reuses MenusResponse as the reply type.
     */
    @GET("GetFeatures")
    Call<MenusResponse> GetFeatures();

    /**
     * The server sees the path string, not the Java method name, which differs from it.
     */
    @GET("GetMyMenus/{host_id}")
    Call<MenusResponse> HostGetMyMenus(@Path("host_id") int host_id);

    /**
     * Same template as HostAddMenu, except the first segment names the menu to overwrite instead
     * of the host.
     */
    @GET("HostUpdateMenu/{menu_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}")
    Call<Integer> HostUpdateMenu(@Path("menu_id") int menu_id, @Path("menu_items") String menu_items,
                              @Path("price") String price, @Path("lat") String lat,
                              @Path("lng") String lng, @Path("img_url") String img_url,
                              @Path("img_url_1") String img_url_1, @Path("img_url_2") String img_url_2,
                              @Path("address") String address, @Path("count") int count,
                              @Path("about") String about, @Path("features") String features,
                              @Path("mealtype") int mealtype,@Path("currency") int currency,
                              @Path("usertype") int usertype, @Path("startdate") String startdate,
                              @Path("enddate") String enddate);

    /**
     * The status is sent as a raw integer code.
     */
    @GET("HostChangeUserRequestStatus/{user_id}/{menu_id}/{new_status}")
    Call<Integer> HostChangeUserRequestStatus(@Path("user_id") int user_id,@Path("menu_id") int menu_id, @Path("new_status") int new_status);

}
