package com.dranomex.leader.cpm.login;

import android.content.Context;
import android.database.Observable;
import android.os.AsyncTask;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;

/**
 * Runs a sign-in off the main thread and reports it to the registered observers on the main
 * thread. Held by LoginWorkerFragment, so it outlives a recreated LoginActivity.
 */
public class LoginModel extends Observable<LoginModel.Observer> {

    public interface Observer {
        void onSignInStarted(LoginModel model);

        void onSignInSucceeded(LoginModel model);

        void onSignInFailed(LoginModel model, String message);
    }

    private SignInTask mSignInTask;
    private boolean mIsWorking;

    /**
     * An observer registered while a sign-in runs is told at once, so a recreated activity shows
     * the progress again.
     */
    @Override
    public void registerObserver(Observer observer) {
        super.registerObserver(observer);
        if (mIsWorking) {
            observer.onSignInStarted(this);
        }
    }

    public void signIn(String username, String password, String deviceKey) {
        if (mIsWorking) {
            return;
        }
        mSignInTask = new SignInTask(username, password, deviceKey, getApplicationContext());
        mSignInTask.execute();
    }

    /**
     * Cancels a running sign-in; its result is then never reported.
     */
    public void stopSignIn() {
        if (mIsWorking) {
            mSignInTask.cancel(true);
            mIsWorking = false;
        }
    }

    /**
     * The communicator needs a Context for its settings and error texts; the model has none of
     * its own, so it takes the application context of an observer that is a Context (the
     * LoginActivity).
     */
    private Context getApplicationContext() {
        synchronized (mObservers) {
            for (Observer observer : mObservers) {
                if (observer instanceof Context) {
                    return ((Context) observer).getApplicationContext();
                }
            }
        }
        return null;
    }

    private class SignInTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUsername;
        private final String mPassword;
        private final String mDeviceKey;
        private final Context mContext;
        private String mErrorMessage;

        SignInTask(String username, String password, String deviceKey, Context context) {
            mUsername = username;
            mPassword = password;
            mDeviceKey = deviceKey;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mIsWorking = true;
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSignInStarted(LoginModel.this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            try {
                if (mContext != null) {
                    communicator.initialize(mContext);
                }
                communicator.setDeviceKey(mDeviceKey);
                // logIn also fills the UserProfile singleton, which LoginActivity then saves.
                if (communicator.logIn(mUsername, mPassword)) {
                    return true;
                }
                mErrorMessage = communicator.getLastErrorMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage() != null
                        ? communicator.getLastErrorMessage() : e.getMessage();
            }
            // A plain refusal of the credentials leaves no message behind.
            if (mErrorMessage == null) {
                mErrorMessage = mContext != null ? mContext.getString(R.string.error_other) : "";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mIsWorking = false;
            // Counting down lets an observer unregister itself from its callback.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (success) {
                    mObservers.get(i).onSignInSucceeded(LoginModel.this);
                } else {
                    mObservers.get(i).onSignInFailed(LoginModel.this, mErrorMessage);
                }
            }
        }
    }
}
