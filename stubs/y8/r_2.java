/*
 * Stand-in for the HTTP client library's HttpClients.custom() builder under its shrunk name: a()
 * starts a builder, g sets the SSL socket factory, f the request config, a() builds the client.
 */
package y8;

public class r_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private r8.f sslSocketFactory;
        private e8.a_2 config;

        public Builder g(r8.f sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder f(e8.a_2 config) {
            this.config = config;
            return this;
        }

        public d8.i a() {
            return new d8.i(config, sslSocketFactory);
        }
    }
}
