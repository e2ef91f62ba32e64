/*
 * Declares the GET that fetches directory records from index.php; pids is passed through as one
 * string, and the result is a RawGetDirectory list.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetDirectory {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_directory")
    Call<RawGetDirectory> getDirectory(@Query("pids")  String pids);
    //--------------------------------------------------------------------------------------------------------------------------------

}
