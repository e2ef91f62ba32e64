/*
 * Declares two index.php calls on a user's profile: a read by email that returns
 * RawGetUserProfile, and a write that sends the profile fields as query parameters and gets back
 * the common RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * For the write, the five id fields are primitive longs and are always sent, while null text
 * fields are left out of the query. Arguments bind by position, so their order must match.
 */
public interface ApiGetUserProfile {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_user_profile")
    Call<RawGetUserProfile> getUserProfile(@Query("email")  String email);

    /**
     * Сохранение профиля пользователя
     * возвращаем массив OK/ERROR
    */
    @GET("/index.php?method=set_user_profile")
    Call<RawApiAnswer> setUserProfile(
            @Query("lastname") String lastname,
            @Query("firstname") String firstname,
            @Query("secondname") String secondname,
            @Query("mobilephone") String mobilephone,
            @Query("city") String city,
            @Query("company") String company,
            @Query("post") String post,
            @Query("phone") String phone,
            @Query("website") String website,
            @Query("gender_id") long gender_id,
            @Query("country_id") long country_id,
            @Query("region_id") long region_id,
            @Query("staffcount_id") long staffcount_id,
            @Query("influence_id") long influence_id);

    //--------------------------------------------------------------------------------------------------------------------------------

}
