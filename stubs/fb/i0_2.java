/* OkHttp's Response under its shrunk name fb.i0_2 (W = newBuilder; builder: i = header, c = build), over okhttp 4.12.0's. */
package fb;

import okhttp3.Response;

public final class i0_2 {
    public final Response response;

    public i0_2(Response response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return response.code() + " " + response.message();
    }

    public a_2 W() {
        return new a_2(response.newBuilder());
    }

    public static final class a_2 {
        private final Response.Builder builder;

        a_2(Response.Builder builder) {
            this.builder = builder;
        }

        public a_2 i(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public i0_2 c() {
            return new i0_2(builder.build());
        }
    }
}
