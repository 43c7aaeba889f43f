/* Retrofit's @GET under its shrunk name hd.f (the Gemius SDK's GemiusApi uses it). */
package hd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface f {
    String value() default "";
}
