/*
 * Callbacks through which a question fragment reports its button presses to the implementer, and
 * asks it for the question count and current number.
 */
package com.dranomex.leader.cpm.surveys.entities;

import android.app.Fragment;

public interface QuestionTemplateProtocol {

    void onFinishButtonPressed(Fragment questionTemplate);

    void onCancelButtonPressed(Fragment questionTemplate);

    void onNextButtonPressed(Fragment questionTemplate);

    void onBackButtonPressed(Fragment questionTemplate);

    int getQuestionsCount();

    Integer getQuestionNumber();
}
