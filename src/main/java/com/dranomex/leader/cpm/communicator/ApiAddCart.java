/*
 * Declares a Retrofit GET that sends a visitor's card to index.php with method add_cart, carrying
 * every field as a query parameter and getting back the common RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit appends each argument after the method parameter fixed in the path, and it binds
 * arguments by position, so callers must keep this order. String arguments that are null are left
 * out of the query. A null expoId is also left out, because it is a boxed Integer rather than a
 * primitive.
 */
public interface ApiAddCart {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCart(@Query("email")       String email,
                         @Query("lastname")    String lastname,
                         @Query("firstname")   String firstname,
                         @Query("secondname")  String secondname,
                         @Query("cartkey")     String cartkey,
                         @Query("datecheck")   String datecheck,
                         @Query("mobilephone") String mobilephone,
                         @Query("expo_id") Integer expoId,
                         @Query("city") String city,
                         @Query("company") String company,
                         @Query("post") String post,
                         @Query("email_biz") String emailBiz,
                         @Query("website") String website,
                         @Query("phone") String phone);
    //--------------------------------------------------------------------------------------------------------------------------------
}
