/*
 * Declares a parameterless GET on index2.php with method get_faq, parsed into RawGetFaq, whose
 * record items each convert to a Faq.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetFaq {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index2.php?method=get_faq")
    Call<RawGetFaq> getFaq();
    //--------------------------------------------------------------------------------------------------------------------------------

}
