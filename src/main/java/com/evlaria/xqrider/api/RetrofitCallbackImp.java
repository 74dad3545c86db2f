/*
 * Implements Retrofit's Callback with empty methods, so both responses and failures are ignored.
 */
package com.evlaria.xqrider.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallbackImp<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
