/*
 * Declares the GET on index2.php that removes an entry attached to a meet, identified by
 * exposition, entry id and meet id.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All three ids are primitive longs, so each is always present in the query.
 */
public interface ApiDelMeetExt {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=del_meet_ext")
    Call<RawApiAnswer> apiDelMeetExt( @Query("expo_id")      long expo_id,
                                      @Query("meet_ext_id")  long meet_ext_id,
                                      @Query("meet_id")      long meet_id);

    //--------------------------------------------------------------------------------------------------------------------------------
}
