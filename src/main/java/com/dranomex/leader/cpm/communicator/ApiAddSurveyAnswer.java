/*
 * Declares the Retrofit GET on index.php that stores one answer to a survey question, keyed by
 * company, exposition, survey, card and question.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Java parameter values_string maps to the query key values. The three ids and question_id are
 * primitive longs and are always sent, while null strings such as values_other or lang are
 * omitted.
 */
public interface ApiAddSurveyAnswer {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=add_survey_answer")
    Call<RawApiAnswer> apiAddSurveyAnswer(@Query("comp_id")        long comp_id,
                                    @Query("expo_id")        long expo_id,
                                    @Query("survey_id")      long survey_id,
                                    @Query("cartkey")        String cartkey,
                                    @Query("question_id")    long question_id,
                                    @Query("values")         String values_string,
                                    @Query("values_other")   String values_other,
                                    @Query("datecheck")      String datecheck,
                                    @Query("lang")            String lang);
    //--------------------------------------------------------------------------------------------------------------------------------
}
