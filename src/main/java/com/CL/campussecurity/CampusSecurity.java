package com.CL.campussecurity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.CL.campussecurity.Networking.API;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of the app's server, with Gson for the replies.
 */
public class CampusSecurity {

    public API networkCall(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch the screens, so they run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(API.class);
    }
}
