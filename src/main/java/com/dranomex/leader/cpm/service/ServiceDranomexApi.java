/*
 * Runs backend commands sent as started-service intents, one at a time on a single worker thread.
 * The COMMAND_NAME extra picks a GetDataProcessor or an UpdateDataProcessor, and unknown or
 * repeated commands get neither. Each Task sets IN_PROGRESS in the default shared preferences,
 * checks the network, runs the processor and reports its status through sendStatusBroadcast. It
 * then calls stopSelfResult with its own start id, which succeeds only for the latest start id, so
 * the service stays up while later commands are still queued.
 */
package com.dranomex.leader.cpm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.system.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceDranomexApi extends Service
{
    public static final String BROADCAST_ACTION = "com.dranomex.leader.cpm.service.service-expodatapi-backbroadcast";
    // Receivers of BROADCAST_ACTION take it only from senders holding this signature permission.
    public static final String BROADCAST_PERMISSION = "com.dranomex.leader.cpm.permission.SERVICE_BROADCAST";
    /**
     * Intent extra key holding the command name; the service reads it and echoes it in every
     * status broadcast.
     */
    public static final String COMMAND_NAME = "COMMAND_NAME";
    public static final String PARAM_STATUS  = "STATUS";
    public static final String ERROR_TEXT = "ERROR_TEXT";
    public static final String GET_DATA = "GET_DATA";
    public static final String UPDATE_DATA = "UPDATE_DATA";
    public static final String LOGOUT = "LOGOUT";
    public static final String RELOAD_DATA = "RELOAD_DATA";
    public static final String UPLOAD_NEW_DATA = "UPLOAD_DATA";
    public static final String GET_NEXT_EXPOSITIONS = "GET_NEXT_EXPOSITIONS";


    public static final int STATUS_START = 100;
    public static final int STATUS_FINISH = 200;
    public static final int STATUS_ERROR = 300;
    public static final int STATUS_RELOAD = 400;

    /**
     * Last distinct command name seen by this instance; it starts over only when the service is
     * created again.
     */
    private String mLastCommand;

    final String LOG_TAG = "ServiceDranomexApi";
    private ExecutorService mExecutor;

    /**
     * Shared-preference key that is true while a Task runs and is set back to false after it,
     * whether the command failed or not.
     */
    public static final String IN_PROGRESS = "ServiceDranomexApi.inProgress";

    public ServiceDranomexApi()
    {
        super();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients drive the service only through started intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        // A single thread makes queued commands run in arrival order, never in parallel.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // Commands already queued still run; the idle thread ends with them.
        mExecutor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(LOG_TAG, "onStartCommand");
        handleStartCommand(startId, intent);
        // If the process is killed, this start is not redelivered.
        return START_NOT_STICKY;
    }

    private void handleStartCommand(final int startId, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        CommandProcessor commandProcesor = getProcessorForIntent(intent);
        if (commandProcesor != null)
        {
            acyncExecuteCommandProcesor(startId, commandProcesor, intent);
        }
        else
        {
            // An ignored command's start id is stopped after the queued tasks, so the service
            // still stops when they end.
            mExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    stopSelfResult(startId);
                }
            });
        }
    }

    private CommandProcessor getProcessorForIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        String commandName = extras.getString(COMMAND_NAME);
        // Repeating the command just received is ignored while this instance lives, until a
        // different command arrives.
        if (commandName.equals(mLastCommand))
        {
            return null;
        }
        mLastCommand = commandName;
        // RELOAD_DATA is matched ignoring case and GET_DATA exactly; both go to GetDataProcessor,
        // which tells them apart itself.
        if (commandName.equals(GET_DATA) || commandName.equalsIgnoreCase(RELOAD_DATA))
        {
            return new GetDataProcessor();
        }
        else if (commandName.equals(UPDATE_DATA)  || commandName.equals(GET_NEXT_EXPOSITIONS) || commandName.equals(UPLOAD_NEW_DATA))
        {
            return new UpdateDataProcessor();
        }
        return null;
    }

    private void acyncExecuteCommandProcesor(int startId, CommandProcessor processor, Intent intent)
    {
        Task task = new Task(startId, processor, intent);

        mExecutor.execute(task);
    }

    /**
     * Runs one processor and holds the start id used to stop the service afterwards.
     */
    class Task implements Runnable
    {
        int mStartId;
        CommandProcessor mProcessor;
        Intent mIntent;

        public Task(int startId, CommandProcessor processor, Intent intent)
        {
            this.mStartId = startId;
            this.mProcessor = processor;
            this.mIntent = intent;
        }

        @Override
        public void run()
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean(IN_PROGRESS, true);
            // commit writes synchronously, so readers see the flag before any work starts.
            editor.commit();
            try
            {
                // CHECK if internet connection present
                if (!SystemUtils.isNetworkAvailable(ServiceDranomexApi.this))
                {
                    // Offline, no STATUS_START is sent; listeners get STATUS_ERROR and then
                    // STATUS_FINISH.
                    throw new Exception(getResources().getString(R.string.error_no_inet_connection));
                }
                sendStatusBroadcast(ServiceDranomexApi.this, mIntent.getStringExtra(COMMAND_NAME), STATUS_START);
                // Do work here of processor

                mProcessor.processCommand(getBaseContext(), mIntent);
                sendStatusBroadcast(ServiceDranomexApi.this, mIntent.getStringExtra(COMMAND_NAME), STATUS_FINISH);
            } catch (Exception e)
            {
                e.printStackTrace();
                // Every failure is followed by STATUS_FINISH as well, so a listener waiting for it
                // is always told the command ended.
                sendStatusBroadcast(ServiceDranomexApi.this, mIntent.getStringExtra(COMMAND_NAME), STATUS_ERROR , e.getMessage());
                sendStatusBroadcast(ServiceDranomexApi.this, mIntent.getStringExtra(COMMAND_NAME), STATUS_FINISH);
                // Removes any progress notification the processor left behind.
                UpdateDataProcessor.clearNotification(ServiceDranomexApi.this);
            }
            editor.putBoolean(IN_PROGRESS, false);
            editor.commit();
            stop();
        }

        void stop()
        {
            // stopSelfResult returns true only when mStartId is the latest start: with starts 1
            // and 2 queued, task 1 logs false and task 2 logs true.
            Log.d(LOG_TAG, "Task#" + mStartId + " end, stopSelfResult(" + mStartId
                    + ") = " + stopSelfResult(mStartId));
        }

    }

    /**
     * Broadcasts the command's status with no error text attached.
     */
    public static void sendStatusBroadcast(Context context, String commandName, int status)
    {
        sendStatusBroadcast(context, commandName, status, null);
    }

    /**
     * ERROR_TEXT is added only for non-null text, so a null exception message reaches receivers as
     * a missing extra.
     */
    public static void sendStatusBroadcast(Context context, String commandName, int status, String errorText)
    {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(COMMAND_NAME, commandName);
        intent.putExtra(PARAM_STATUS, status);
        if (errorText != null) {
            intent.putExtra(ERROR_TEXT, errorText);
        }
        context.sendBroadcast(intent);
    }
}
