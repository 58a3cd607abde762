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
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("GetHostVoteService/{host_id}")
    Call<String> GetHostVoteService(@Query("host_id") int host_id);

    @GET("GetAllMenus")
    Call<MenusResponse> GetAllMenus();


    @GET("UserUpdate/{id}/{email}/{nameSurname}/{address}/{phoneNumber}/{imgUrl}/{about}")
    Call<Integer> UserUpdate(@Query("id") int id, @Query("email") String email, @Query("nameSurname") String nameSurname,
                             @Query("address") String address, @Query("phoneNumber") String phoneNumber,
                             @Query("imgUrl") String imgUrl, @Query("about") String about);

    @GET("SendResetPasswordLink/{email}")
    Call<Integer> SendResetPasswordLink(@Query("email") String email);

    @GET("UserGetHistory/{user_id}")
    Call<HistoryResponse> UserGetHistory(@Query("user_id") int user_id);

    @GET("UserDeleteRequest/{user_id}/{menu_id}")
    Call<Integer> UserDeleteRequest(@Query("user_id") int user_id,@Query("menu_id") int menu_id);

    @GET("UserAddRequest/{user_id}/{menu_id}")
    Call<Integer> UserAddRequest(@Query("user_id") int user_id,@Query("menu_id") int menu_id);

    @GET("HostGetParticipants/{menu_id}")
    Call<ParticipantsResponse> HostGetParticipants(@Query("menu_id") int menu_id);

    @GET("UserAddComment/{user_id}/{host_id}/{comment}")
    Call<Integer> UserAddComment(@Query("user_id") int user_id,@Query("host_id") int host_id, @Query("comment") String comment);

    @GET("GetComments/{host_id}")
    Call<CommentsResponse> GetComments(@Query("host_id") int host_id);

    @GET("UserAddVote/{user_id}/{host_id}/{vote}")
    Call<Integer> UserAddVote(@Query("user_id") int user_id, @Query("host_id") int host_id, @Query("vote") int vote);

    @GET("RegisterUser/{email}/{password}/{nameSurname}/{phone}/{userType}/{imgUrl}/{identityUrl}/{address}")
    Call<Integer> RegisterUser(@Query("email") String email, @Query("password") String password,
                               @Query("nameSurname") String nameSurname, @Query("phone") String phone,
                               @Query("userType") int userType, @Query("imgUrl") String imgUrl,
                               @Query("identityUrl") String identityUrl, @Query("address") String address);

    @GET("Login/{email}/{password}")
    Call<LoginResponse>Login(@Query("email") String email, @Query("password") String password);

    @Multipart
    @POST("FileUpload")
    Call<String> FileUpload(@Part MultipartBody.Part file);

    @GET("HostDeleteMenu/{menu_id}")
    Call<Integer>HostDeleteMenu(@Query("menu_id") int menu_id);


    @GET("HostAddMenu/{host_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}")
    Call<Integer> HostAddMenu(@Query("host_id") int host_id, @Query("menu_items") String menu_items,
                              @Query("price") String price, @Query("lat") String lat,
                              @Query("lng") String lng, @Query("img_url") String img_url,
                              @Query("img_url_1") String img_url_1, @Query("img_url_2") String img_url_2,
                              @Query("address") String address, @Query("count") int count,
                              @Query("about") String about, @Query("features") String features,
                              @Query("mealtype") int mealtype,@Query("currency") int currency,
                              @Query("usertype") int usertype, @Query("startdate") String startdate,
                              @Query("enddate") String enddate);

    @GET("GetFeatures")
    Call<MenusResponse> GetFeatures();

    @GET("GetMyMenus/{host_id}")
    Call<MenusResponse> HostGetMyMenus(@Query("host_id") int host_id);

    @GET("HostUpdateMenu/{menu_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}")
    Call<Integer> HostUpdateMenu(@Query("menu_id") int menu_id, @Query("menu_items") String menu_items,
                              @Query("price") String price, @Query("lat") String lat,
                              @Query("lng") String lng, @Query("img_url") String img_url,
                              @Query("img_url_1") String img_url_1, @Query("img_url_2") String img_url_2,
                              @Query("address") String address, @Query("count") int count,
                              @Query("about") String about, @Query("features") String features,
                              @Query("mealtype") int mealtype,@Query("currency") int currency,
                              @Query("usertype") int usertype, @Query("startdate") String startdate,
                              @Query("enddate") String enddate);

    @GET("HostChangeUserRequestStatus/{user_id}/{menu_id}/{new_status}")
    Call<Integer> HostChangeUserRequestStatus(@Query("user_id") int user_id,@Query("menu_id") int menu_id, @Query("new_status") int new_status);

}
