/*
 * Declares a GET to index.php with method add_message, sending the text as msg.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMessage {
    @GET("/index.php?method=add_message")
    Call<RawApiAnswer> addMessage(@Query("msg")          String msg);
}
