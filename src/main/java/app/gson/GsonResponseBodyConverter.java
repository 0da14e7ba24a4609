/*
 * Turns a response body into a T by having gson open a reader on what value.H() returns and
 * letting the adapter read from it. The body is closed in finally, whether parsing succeeds or
 * throws.
 */
package app.gson;

import f9.g0_2;

import y1.d_2;

import z6.e_2;
import z6.q_2;

final class GsonResponseBodyConverter<T> implements d_2<g0_2, T> {
    //region Fields
    private final e_2 gson;
    private final q_2<T> adapter;
    //endregion

    //region Constructors
    GsonResponseBodyConverter(e_2 gson, q_2<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }
    //endregion

    //region Override Public Methods
    @Override
    public T a(g0_2 value) {
        g7.a_2 jsonReader = gson.o(value.H());
        try {
            return adapter.b(jsonReader);
        } finally {
            value.close();

        }
    }
    //endregion
}
