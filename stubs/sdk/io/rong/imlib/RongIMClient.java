// Stand-in for the RongCloud IM SDK (not served by any registry): the client's callback, error and connection status types.
package io.rong.imlib;

public class RongIMClient {
    private RongIMClient() {
    }

    public enum ErrorCode {
        NOT_INITIALIZED
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING, CONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
