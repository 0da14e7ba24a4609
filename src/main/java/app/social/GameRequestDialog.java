/*
 * Runs a game request through two handlers and turns its result Bundle into a GameRequestResult.
 * e() lists WebRequestHandler first and NativeRequestHandler second. The web handler accepts only
 * when g_2.a() is non-null and l0_2.e(...) returns true, while the native handler always accepts.
 * Each handler's b(...) runs d4.c_2.a on the content, builds an a_2 through c() and passes the
 * parameters from n_2.a to an i_2 method under "apprequests". h registers a callback keyed by f()
 * with the callback manager, and that callback sends result codes to l_2.p along with a handler
 * that builds the result.
 */
package app.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.h_2;
import com.facebook.internal.g_2;
import com.facebook.internal.j_2;
import com.facebook.internal.l0_2;
import com.facebook.share.model.GameRequestContent;

import d4.i_2;
import d4.l_2;
import d4.n_2;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GameRequestDialog
        extends j_2<GameRequestContent, GameRequestDialog.GameRequestResult> {

    /**
     * Computed once when the class loads, then passed to the superclass by every constructor call.
     */
    private static final int REQUEST_CODE = com.facebook.internal.e_2.c_2.GameRequest.c();

    /**
     * Initializes a new instance with an activity.
     *
     * @param activity Activity to be used to start the game request dialog.
     */
    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected com.facebook.internal.a_2 c() {
        // Each call builds a new a_2 from f(), so each handler's b(...) gets its own instance.
        return new com.facebook.internal.a_2(f());
    }

    @Override
    protected List<j_2<GameRequestContent, GameRequestResult>.a_2> e() {
        ArrayList<j_2<GameRequestContent, GameRequestResult>.a_2> handlers = new ArrayList<>();
        handlers.add(new WebRequestHandler());
        handlers.add(new NativeRequestHandler());
        return handlers;
    }

    @Override
    protected void h(
            final com.facebook.internal.e_2 callbackManager,
            final h_2<GameRequestResult> callback) {
        // With no callback the handler is null, and l_2.p is still called with that null.
        final i_2 handler = callback == null ? null : new i_2(callback) {
            @Override
            public void c(com.facebook.internal.a_2 appCall, Bundle results) {
                // A non-null Bundle becomes a success. A null Bundle goes to the inherited
                // a(appCall) instead.
                if (results != null) {
                    callback.onSuccess(new GameRequestResult(results));
                } else {
                    a(appCall);
                }
            }
        };

        // The registration uses f(), the same value that c() passes to each a_2 it builds.
        callbackManager.b(f(), new com.facebook.internal.e_2.a_2() {
            @Override
            public boolean a(int resultCode, Intent data) {
                return l_2.p(
                        GameRequestDialog.this.f(),
                        resultCode,
                        data,
                        handler);
            }
        });
    }

    private class WebRequestHandler
            extends j_2<GameRequestContent, GameRequestResult>.a_2 {
        @Override
        public boolean a(
                GameRequestContent content,
                boolean isEnabled) {
            // Neither content nor isEnabled is consulted; the answer depends only on g_2 and d().
            return g_2.a() != null &&
                    l0_2.e(
                            GameRequestDialog.this.d(),
                            g_2.b());
        }

        @Override
        public com.facebook.internal.a_2 b(final GameRequestContent content) {
            d4.c_2.a(content);
            com.facebook.internal.a_2 appCall = GameRequestDialog.this.c();
            Bundle parameters = n_2.a(content);
            // app_id comes from the current AccessToken's c() when a token exists, and otherwise
            // from com.facebook.i_2.g().
            AccessToken accessToken = AccessToken.d();
            if (accessToken != null) {
                parameters.putString("app_id", accessToken.c());
            } else {
                parameters.putString("app_id", com.facebook.i_2.g());
            }
            // The redirect_uri is the same g_2.b() value that a(...) checked with l0_2.e.
            parameters.putString("redirect_uri", g_2.b());
            com.facebook.internal.i_2.g(appCall, "apprequests", parameters);
            return appCall;
        }
    }

    private class NativeRequestHandler
            extends j_2<GameRequestContent, GameRequestResult>.a_2 {
        @Override
        public boolean a(
                GameRequestContent content,
                boolean isEnabled) {
            // Accepts every request unconditionally, whatever the content or flag.
            return true;
        }

        @Override
        public com.facebook.internal.a_2 b(final GameRequestContent content) {
            d4.c_2.a(content);

            com.facebook.internal.a_2 appCall = GameRequestDialog.this.c();
            // Unlike the web handler, this one adds no app_id or redirect_uri; it passes
            // n_2.a(content) unchanged to i_2.k.
            com.facebook.internal.i_2.k(appCall, "apprequests", n_2.a(content));
            return appCall;
        }

    }

    /**
     * Represents the result of a game request.
     */
    public static final class GameRequestResult {
        String requestId;

        /**
         * Gets the recipients of the request.
         *
         * @return the recipients of the request
         */
        public List<String> getRecipients() {
            return recipients;
        }

        List<String> recipients;

        private GameRequestResult(Bundle results) {
            // Bundle.getString returns null when "request" is absent, so requestId can be null.
            requestId = results.getString("request");
            recipients = new ArrayList<String>();
            // Reads to[0], to[1] and so on, and stops at the first missing index. Example: with
            // keys to[0], to[1] and to[3], recipients holds two entries and to[3] is never read.
            for (int i = 0; results.containsKey(String.format("to[%d]", i)); i++) {
                recipients.add(results.getString(String.format("to[%d]", i)));
            }
        }
    }
}
