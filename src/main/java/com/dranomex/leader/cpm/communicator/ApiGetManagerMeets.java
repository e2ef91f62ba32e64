/*
 * Declares the GET on index2.php that lists meets for a date string, returned as
 * RawGetManagerMeets, whose items each convert to a ManagerMeet.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetManagerMeets {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=get_manager_meets")
    Call<RawGetManagerMeets> getManagerMeets(@Query("date") String date);
    //--------------------------------------------------------------------------------------------------------------------------------
}
