package apicall

import app.board.api.ApiCall
import com.navercorp.nng.android.core.api.entity.WebViewCall
import config.TimeoutConfig
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.Result
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import webservice.WebViewCallAdapter

/**
 * Retrofit 호출 어댑터 팩토리로, Retrofit 서비스 인터페이스의 메서드 반환 타입을 기반으로
 * 적절한 어댑터를 생성한다.
 *
 * - [ApiCall], [Result], [WebViewCall] 타입을 지원
 * - 중첩 제네릭 구조에 따라 응답 타입을 추출
 * - unwrap 여부와 Result wrapping 여부를 판단
 */
class ApiCallAdapterFactory(
    @JvmField val apiOptions: TimeoutConfig
) : CallAdapter.Factory() {
    companion object {}

    /**
     * Returning null lets Retrofit try the next registered factory for any return type other than
     * ApiCall or WebViewCall.
     */
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        val rawType = CallAdapter.Factory.getRawType(returnType)

        // Check if this is ApiCall or WebViewCall
        if (rawType != ApiCall::class.java && rawType != WebViewCall::class.java) return null

        // WebViewCall handling
        if (rawType == WebViewCall::class.java) {
            // WebViewCall needs no body-type extraction, so it returns before the
            // generic-parameter check below.
            return WebViewCallAdapter<Any>(retrofit, WebViewCall::class.java)
        }

        // ApiCall handling
        if (returnType !is ParameterizedType) throw IllegalStateException("ApiCall must have generic type (e.g., ApiCall<ResponseBody>)")

        // Stays true only when the body type is used directly, e.g. ApiCall<User>.
        var isUnwrappedBody = true
        // For ApiCall<Response<User>> this is Response<User>; a wildcard argument yields its upper
        // bound.
        var bodyType = CallAdapter.Factory.getParameterUpperBound(0, returnType)
        val rawTypeOfBody = CallAdapter.Factory.getRawType(bodyType)
        val isResult = rawTypeOfBody == Result::class.java
        if (rawTypeOfBody == Response::class.java) {
            // Nested type: ApiCall<Response<T>> or ApiCall<Response<WildcardType>>
            if (bodyType !is ParameterizedType) {
                throw IllegalStateException(
                    "Response must be parameterized" +
                            " as Response<Foo> or Response<? extends Foo>"
                )
            }
            // Unwraps one level: Response<User> becomes User, the type the converter actually
            // parses.
            bodyType = CallAdapter.Factory.getParameterUpperBound(0, bodyType)
            isUnwrappedBody = false
        } else if (isResult) {
            // Nested type: ApiCall<Result<T>> or ApiCall<Result<? extends Foo>>
            if (bodyType !is ParameterizedType) {
                throw IllegalStateException(
                    "Result must be parameterized" +
                            " as Result<Foo> or Result<? extends Foo>"
                )
            }
            bodyType = CallAdapter.Factory.getParameterUpperBound(0, bodyType)
            isUnwrappedBody = false
        }

        // isResult and isUnwrappedBody are never both true, since the Result branch clears the
        // unwrapped flag.
        return ApiCallAdapter<Any>(bodyType, isResult, isUnwrappedBody, apiOptions)
    }
}
