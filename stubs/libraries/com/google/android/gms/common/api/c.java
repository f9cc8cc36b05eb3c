// Stand-in for Play Services GoogleApiClient, under the names the app calls: connects at once, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class c {
    public final Context context;
    private final b callbacks;
    private boolean connected;

    private c(Context context, b callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    connected = true;
                    if (callbacks != null) callbacks.a((Bundle) null);
                }
            }
        });
    }

    public void c() {
        connected = false;
    }

    public boolean d() {
        return connected;
    }

    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c_2 {
        void a(com.google.android.gms.common.a_2 result);
    }

    public static class a_2 {
        private final Context context;
        private b callbacks;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(c_2 listener) {
            return this;
        }

        public a_2 a(Api api) {
            return this;
        }

        public c b() {
            return new c(context, callbacks);
        }
    }
}
