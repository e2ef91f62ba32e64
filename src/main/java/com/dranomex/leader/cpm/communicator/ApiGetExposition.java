/*
 * Declares the GET that loads one exposition by id from index.php; RawGetExposition.toExposition
 * maps the answer's flat fields onto an Exposition.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExposition {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_exposition")
    Call<RawGetExposition> getExposition(@Query("expo_id")  long expo_id);
    //--------------------------------------------------------------------------------------------------------------------------------

}
