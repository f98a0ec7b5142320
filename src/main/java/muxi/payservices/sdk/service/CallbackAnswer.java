/*
 * Implements every MPSManagerCallback method by writing one debug log line under TAG. Each line
 * names the event and, for answers, adds the result's toString text. It takes no other action.
 */
package muxi.payservices.sdk.service;

import android.util.Log;

import muxi.payservices.sdk.data.MPSResult;

public class CallbackAnswer implements MPSManagerCallback {
    public static final String TAG = CallbackAnswer.class.getSimpleName();

    @Override
    public void onInitAnswer(MPSResult mpsResult) {
        // Calls toString directly, so a null result would throw NullPointerException here, and the
        // other answer methods behave the same way.
        Log.d(TAG, "onInitAnswer " + mpsResult.toString());
    }

    @Override
    public void onTransactionAnswer(MPSResult mpsResult) {
        Log.d(TAG, "onTransactionAnswer " + mpsResult.toString());
    }

    @Override
    public void onCancelAnswer(MPSResult mpsResult) {
        Log.d(TAG, "onCancelAnswer " + mpsResult.toString());
    }

    @Override
    public void onDeconfigureAnswer(MPSResult mpsResult) {
        Log.d(TAG, "onDeconfigureAnswer " + mpsResult.toString());
    }

    @Override
    public void onGenericCommand(MPSResult mpsResult) {
        Log.d(TAG, "onGenericCommand " + mpsResult.toString());
    }

    @Override
    public void onPrintAnswer(MPSResult mpsResult) {
        Log.d(TAG, "onPrintAnswer " + mpsResult.toString());
    }

    @Override
    public void onServiceDisconnected() {
        Log.d(TAG, "onServiceDisconnected ");
    }

    @Override
    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected ");
    }
}
