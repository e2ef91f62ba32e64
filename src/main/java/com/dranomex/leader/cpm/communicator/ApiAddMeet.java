/*
 * Declares the Retrofit GET that adds a meet through index2.php, answered with RawAddMeet, whose
 * MEET_ID carries the meet id.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * expo_id and comp_id are primitive longs, so they are always sent, while a null meet_number or
 * cartkey is dropped from the query.
 */
public interface ApiAddMeet {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=add_meet")
    Call<RawAddMeet> apiAddMeet(@Query("meet_number")    String meet_number,
                         @Query("cartkey")        String cartkey,
                         @Query("expo_id")        long expo_id,
                         @Query("comp_id")        long comp_id);
    //--------------------------------------------------------------------------------------------------------------------------------
}
