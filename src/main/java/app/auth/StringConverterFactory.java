/*
 * Lets Retrofit send and receive String bodies as raw text: request Strings become text/plain
 * bodies, and String responses are read whole with body.string().
 */
package app.auth;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

  private static final MediaType PLAIN_TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations,
      Retrofit retrofit) {
    if (String.class.equals(type)) {
      return new Converter<String, RequestBody>() {
         @Override
         public RequestBody convert(String value)  {
             return RequestBody.create(PLAIN_TEXT_MEDIA_TYPE, value);
         }
      };
    }
    // Any other type gets null, which makes Retrofit try the next registered factory, such as the
    // Gson one.
    return null;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    if (String.class.equals(type)) {
        return new Converter<ResponseBody, Object>() {
             @Override
             public String convert(ResponseBody body) throws IOException {
                 return body.string();
             }
        };
    }
    return null;
  }
}
