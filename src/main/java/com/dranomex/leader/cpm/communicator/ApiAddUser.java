/*
 * Declares a GET that registers a user on index.php with the add_user method, returning the common
 * RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The path already holds fixed method, login, password and ignore_dns parameters. Retrofit appends
 * the five arguments after them and skips any that are null.
 */
public interface ApiAddUser {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=add_user&lgn=mobile_app&pswd=YOUR_PASSWORD&ignore_dns=0")
    Call<RawApiAnswer> addUser(@Query("email")       String email,
                               @Query("lastname")    String lastname,
                               @Query("firstname")   String firstname,
                               @Query("secondname")  String secondname,
                               @Query("mobilephone") String mobilephone);
    //--------------------------------------------------------------------------------------------------------------------------------
}
