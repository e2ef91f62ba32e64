/*
 * Declares the Retrofit call that activates a promo code: a GET on index2.php with the method
 * fixed in the path and the code appended as the promocode query parameter.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiActivatePromocode {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=activate_promocode")
    Call<RawActivatePromocode> apiActivatePromocode(@Query("promocode")    String promocode);
    //--------------------------------------------------------------------------------------------------------------------------------
}
