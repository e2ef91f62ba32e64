/*
 * Declares the GET on index2.php that reads a profile by exposition id and registration code, with
 * format=ALL fixed in the path next to the method, returning RawIndex2GetUserProfile.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiIndex2GetUserProfile {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=get_user_profile&format=ALL")
    Call<RawIndex2GetUserProfile> getUserProfile(@Query("expo_id")  long expo_id,
                                                 @Query("code")     String code);
    //--------------------------------------------------------------------------------------------------------------------------------

}
