/*
 * Receives MPSManager's results, with one method per operation kind; both print calls share
 * onPrintAnswer, and connection changes carry no result.
 */
package muxi.payservices.sdk.service;

import muxi.payservices.sdk.data.MPSResult;

public interface MPSManagerCallback {
    void onInitAnswer(MPSResult mpsResult);

    void onTransactionAnswer(MPSResult mpsResult);

    void onCancelAnswer(MPSResult mpsResult);

    void onDeconfigureAnswer(MPSResult mpsResult);

    void onGenericCommand(MPSResult mpsResult);

    void onPrintAnswer(MPSResult mpsResult);

    void onServiceDisconnected();

    void onServiceConnected();
}
