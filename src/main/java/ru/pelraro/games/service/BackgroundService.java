/*
 * Runs serialized Command objects off the main thread in an IntentService and reports their
 * progress to the caller's result receiver. request packs the receiver and the command into an
 * Intent and starts the service. onHandleIntent unpacks them, sends STATUS_RUNNING, executes the
 * command through CommandExecutor, and sends STATUS_FINISHED or STATUS_ERROR with the resulting
 * Bundle. IntentService handles intents one at a time on its worker thread, so the receiver field
 * always belongs to the intent being handled.
 */
package ru.pelraro.games.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.apps.iosched.util.DetachableResultReceiver;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.util.SLog;

public class BackgroundService  extends IntentService {
    private static final String TAG = BackgroundService.class.getSimpleName();

    public static final String EXTRA_STATUS_RECEIVER = "EXTRA_STATUS_RECEIVER";
    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
    public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";

    /* Status that can be sent back over our {@link DetachableResultReceiver}. */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_FINISHED = 2;


    protected ResultReceiver receiver;

    public BackgroundService() {
        super(TAG);
    }

    public static void request(final Context context, DetachableResultReceiver receiver, Command<?> command) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra(EXTRA_STATUS_RECEIVER, receiver);
        // The command goes in as a Serializable extra, so it and everything it holds must be
        // serializable.
        intent.putExtra(EXTRA_COMMAND, command);
        SLog.d(TAG, "start service");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SLog.d(TAG, "onHandleIntent(intent=" + intent.toString() + ")");
        boolean commandSuccessful = false;

        receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        final Command<?> command = (Command<?>) intent.getSerializableExtra(BackgroundService.EXTRA_COMMAND);

        sendStatus(STATUS_RUNNING, Bundle.EMPTY);
        final Bundle data = doCommand(command);

        // A CODE of 0 means success. A missing CODE also reads as 0, because getInt defaults to 0,
        // so it is reported as finished.
        commandSuccessful = data.getInt("CODE") == 0;

        if(commandSuccessful) {
            sendStatus(STATUS_FINISHED, data);
        }
        else {
            sendStatus(STATUS_ERROR, data);
        }
    }

    protected Bundle doCommand(Command<?> command){
        Bundle data;

        {
            // The timing covers only the executor call and is used only for the log line.
            long start = System.currentTimeMillis();
            data = CommandExecutor.executeCommand(getApplicationContext(), command);
            SLog.d(TAG, "remote request took " + (System.currentTimeMillis() - start) + " ms");
        }

        return data;
    }


    /**
     * Sends the status back to the
     * {@link com.google.android.apps.iosched.util.DetachableResultReceiver} if one is present.
     */
    public void sendStatus(int code, Bundle resultData) {
        // When the intent carried no receiver, statuses are dropped and the command still runs.
        if (receiver != null) {
            receiver.send(code, resultData);
        }
    }
}
