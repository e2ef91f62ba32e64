/*
 * Declares the GET on index2.php that sets a meet's status, with a message and a datecheck string,
 * returning RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * meet_id and status are primitive longs and are always sent; a null message or datecheck is left
 * out of the query.
 */
public interface ApiSetMeetStatus {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=set_meet_status")
    Call<RawApiAnswer> apiSetMeetStatus(@Query("meet_id")        long meet_id,
                                 @Query("status")         long status,
                                 @Query("message")        String message,
                                 @Query("datecheck")      String datecheck);
    //--------------------------------------------------------------------------------------------------------------------------------

}
