package com.dranelia.iceinstaller;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for UploadAPIs on the base URL setting (R.string.base_url). Callbacks
 * are delivered on the app's main thread, where they show toasts and dialogs.
 */
public class NetworkClient {

    public static Retrofit getRetrofitClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
