/*
 * Declares a parameterless GET on index.php returning RawGetNextExpositions, whose record items
 * each build an Exposition with names, short names and descriptions in both languages.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetNextExpositions {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_next_expositions")
    Call<RawGetNextExpositions> getNextExpositions();
    //--------------------------------------------------------------------------------------------------------------------------------

}
