package app.auth;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import o.C;
import o.I;
import o.K;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Handles only String bodies, sent as text/plain. Returning null for other types lets Retrofit try
 * the next factory.
 */
public class StringConverterFactory extends Converter.Factory {

  private static final C PLAIN_TEXT_MEDIA_TYPE = C.e("text/plain");

  @Override
  public Converter<?, I> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations,
      Retrofit retrofit) {
    if (String.class.equals(type)) {
      return new Converter<String, I>() {
         @Override
         public I convert(String value)  {
             return I.c(PLAIN_TEXT_MEDIA_TYPE, value);
         }
      };
    }
    return null;
  }

  @Override
  public Converter<K, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    if (String.class.equals(type)) {
        return new Converter<K, Object>() {
             @Override
             public String convert(K body)  {
                 return body.i();
             }
        };
    }
    return null;
  }
}
