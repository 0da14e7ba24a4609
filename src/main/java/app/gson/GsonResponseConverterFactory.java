package app.gson;

import f9.g0_2;

import java.lang.reflect.Type;

import y1.d_2;

import z6.e_2;
import z6.q_2;

/**
 * Makes one converter per requested type. All of them share the single e_2 instance passed in.
 */
public final class GsonResponseConverterFactory extends d_2.a_2 {
    //region Fields
    private final e_2 gson;
    //endregion

    //region Public Constructors
    public GsonResponseConverterFactory(e_2 gson) {
        this.gson = gson;
    }
    //endregion

    //region Override Public Methods
    @Override
    public d_2<g0_2, ?> a(Type type) {
        q_2<?> adapter =
                gson.k(f7.a_2.b(type));
        // The adapter is held by the converter and reused on every conversion for this type.
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
    //endregion
}
