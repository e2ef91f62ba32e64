/*
 * Declares the login call: a form-encoded POST to index.php with method auth, sending lgn and pswd
 * as body fields and returning RawAuth.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiAuth {
    @FormUrlEncoded
    @POST("/index.php?method=auth")
    Call<RawAuth> auth( @Field("lgn")  String lgn,
                        @Field("pswd") String pswd);
}
