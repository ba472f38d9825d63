/*
 * Retrofit converter factory that handles only plain String bodies. A response declared as String
 * is read whole into text, and a String request body is sent as text/plain. For any other type,
 * both methods return null, which lets Retrofit fall through to the next registered factory.
 */
package ctt.uk.co.api.zaltevel.rest

import androidx.annotation.Keep
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class StringConverterFactory : Converter.Factory() {

    @Keep
    companion object {
        fun create() = StringConverterFactory()

        private val TEXT_PLAIN = "text/plain".toMediaTypeOrNull()
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (String::class.java == type) {
            // ResponseBody.string() reads the entire body into memory and closes it.
            Converter<ResponseBody, String> { value -> value.string() }
        } else null
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return if (String::class.java == type) {
            Converter<String, RequestBody> { value -> value.toRequestBody(TEXT_PLAIN) }
        } else null
    }
}
