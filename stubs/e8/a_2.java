/*
 * Stand-in for the HTTP client library's RequestConfig under its shrunk name: b() starts a
 * builder, whose d, e and n set the connect, socket (read) and connection-request timeouts in
 * milliseconds and a() builds.
 */
package e8;

public class a_2 {

    public final int connectTimeout;
    public final int socketTimeout;
    public final int connectionRequestTimeout;

    a_2(int connectTimeout, int socketTimeout, int connectionRequestTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.connectionRequestTimeout = connectionRequestTimeout;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private int connectTimeout;
        private int socketTimeout;
        private int connectionRequestTimeout;

        public Builder d(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder e(int timeout) {
            socketTimeout = timeout;
            return this;
        }

        public Builder n(int timeout) {
            connectionRequestTimeout = timeout;
            return this;
        }

        public a_2 a() {
            return new a_2(connectTimeout, socketTimeout, connectionRequestTimeout);
        }
    }
}
