/*
 * Declares the GET on index.php that lists the questions of one survey for an exposition and
 * company.
 */
package com.dranomex.leader.cpm.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The parameter named ID is sent as survey_id; all three are primitive ints and are always
 * included.
 */
public interface ApiGetSurveyQuestions {
    //--------------------------------------------------------------------------------------------------------------------------------
    @GET("/index.php?method=get_survey_questions")
    Call<RawGetSurveyQuestions> getSurveyQuestions( @Query("expo_id") int expo_id,
                                                    @Query("comp_id") int comp_id,
                                                    @Query("survey_id") int ID);

    //--------------------------------------------------------------------------------------------------------------------------------

}
