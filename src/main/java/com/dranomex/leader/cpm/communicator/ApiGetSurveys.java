/*
 * Declares the GET on index.php that lists the surveys for an exposition and company. Both ids are
 * primitive ints, so both are always in the query, and each returned item converts to a Survey.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveys {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_surveys")
    Call<RawGetSurveys> getSurveys( @Query("expo_id") int expo_id,
                                    @Query("comp_id") int comp_id);

    //--------------------------------------------------------------------------------------------------------------------------------

}
