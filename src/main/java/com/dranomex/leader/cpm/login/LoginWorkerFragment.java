package com.dranomex.leader.cpm.login;

import android.app.Fragment;
import android.os.Bundle;

/*
 * Non-UI fragment that:
 * 1. Retains an instance of the signin model
 * 2. Creates the model after login activity has been created
 * 3. Passes it back to the activity each time it's reinstantiated
 */
public class LoginWorkerFragment extends Fragment {

    private final LoginModel mSignInModel;

    /**
     * The model is created once with the fragment; since the instance is retained, the same model
     * is handed to each new activity.
     */
    public LoginWorkerFragment() {
        mSignInModel = new LoginModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and with it the model, across configuration changes.
        setRetainInstance(true);
    }

    public LoginModel getSignInModel() {
        return mSignInModel;
    }
}
