/*
 * Shares the call adapter and JSON converter of the plain setup, but adds client identity headers
 * and a bearer Authorization header when a user is logged in. It also signs each request's URL
 * through MacSigningInterceptor. getHeaders rebuilds the map on every call, so the headers follow
 * the login state and current activity at that moment.
 */
package network

import app.network.converter.JsonConverterFactory

import apicall.ApiCallAdapterFactory as NngCallAdapterFactory

import com.navercorp.navergamesdk.nidadapter.NidLoginAdapter

import config.TimeoutConfig

import app.auth.dialog.AppState
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType

import okhttp3.Interceptor

import retrofit2.CallAdapter
import retrofit2.Converter

import webservice.ServiceConfig

object HeaderApiConfig : ServiceConfig{

    override fun getCallAdapterFactory(apiOptions: TimeoutConfig): CallAdapter.Factory {
        return NngCallAdapterFactory(apiOptions)
    }

    override fun getConverterFactory(): Converter.Factory {
        return JsonConverterFactory()
    }

    override fun getHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["User-Agent"] = String.format(
            "%s  NAVER(client; glink; 100; %s)",System.getProperty("http.agent") , "1.3.3")
        // Client id and secret are read from the SDK store for ServiceType.NNG on each call, not
        // cached here.
        headers["X-Naver-Client-Id"] = SdkState.store.getClientInfo(ServiceType.NNG).clientId
        headers["X-Naver-Client-Secret"] = SdkState.store.getClientInfo(ServiceType.NNG).clientSecret

        // With no current activity the login check is skipped and no Authorization header is
        // added.
        AppState.currentActivity?.also {
            if (NidLoginAdapter.isLoggedIn(it)){
                headers["Authorization"] = "Bearer "+NidLoginAdapter.getAccessToken(AppState.currentActivity!!)
            }
        }

        return headers
    }

    override fun getInterceptors(): List<Interceptor> {
        return mutableListOf(MacSigningInterceptor())
    }
}
