/*
 * Declares the password-reset request, a GET on index.php answered with the common RawApiAnswer.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The path carries fixed method, login and password parameters; the email argument is appended
 * after them, or dropped if null.
 */
public interface ApiResetPass {
    //--------------------------------------------------------------------------------------------------------------------------------
    /**
     * Запрос на восстановление пароля
     * @param email email пользователя в формате "username@example.com"
     */
    @GET("/index.php?method=reset_pass&lgn=mobile_app&pswd=YOUR_PASSWORD")
    Call<RawApiAnswer> resetPass(@Query("email") String email);
    //--------------------------------------------------------------------------------------------------------------------------------
}
