// Stand-in for androidx.lifecycle's obfuscated OnLifecycleEvent name: marks the lifecycle event a
// method runs on.
package androidx.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface p
{
    Lifecycle.Event a();
}
