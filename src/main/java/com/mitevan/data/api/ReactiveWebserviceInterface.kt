/*
 * Declares a form-encoded POST to getAccountInfo that sends the OS version as deviceOSVersion plus
 * the common fields, returning a Single of the parsed response.
 */
package com.mitevan.data.api

import com.mitevan.data.api.model.AccountInfoResponse

import io.reactivex.Single

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReactiveWebserviceInterface {

    @FormUrlEncoded
    @POST("getAccountInfo")
    fun getAccountInfo(@Field("deviceOSVersion") osVersion: String,
                       @FieldMap common: HashMap<String, String>):
            Single<AccountInfoResponse>
}
