/*
 * Declares the GET on index2.php that lists the entries attached to one meet by meet_id; each
 * record item converts to a ManagerMeetExt.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetMeetExt {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=get_meet_ext")
    Call<RawGetManagerMeetExt> getManagerMeetExt(@Query("meet_id") long meet_id);

    //--------------------------------------------------------------------------------------------------------------------------------

}
