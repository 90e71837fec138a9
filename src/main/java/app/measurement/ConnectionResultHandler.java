/*
 * Reacts to a connection result for a ClientConnection's PropertyBridge. It first drops the
 * bridge's current service, then either schedules a reconnect attempt or resets the connection.
 */
package app.measurement;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ConnectionResultHandler implements Runnable {
    public final ConnectionResult result;
    public final ClientConnection client;

    public ConnectionResultHandler(ClientConnection connection, ConnectionResult connectionResult) {
        this.result = connectionResult;
        this.client = connection;
    }

    @Override
    public final void run() {
        ClientConnection connection = this.client;
        PropertyBridge propertyBridge = connection.bridge;
        propertyBridge.service = null;
        // Only result code 7777 schedules a retry, and every other code resets at once. The
        // one-thread executor is created on first need and reused for later retries, and the delay
        // in milliseconds comes from the reconnectDelay constant.
        if (this.result.r == 7777) {
            if (propertyBridge.retryExecutor == null) {
                propertyBridge.retryExecutor = Executors.newScheduledThreadPool(1);
            }
            propertyBridge.retryExecutor.schedule(new ConnectionTask(0, this), ((Long) MeasurementConstants.reconnectDelay.get(null)).longValue(), TimeUnit.MILLISECONDS);
        } else {
            propertyBridge.resetConnection();
        }
    }
}
