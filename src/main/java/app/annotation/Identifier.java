package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 运行时可读取的 标识注解
 */
@Retention(RetentionPolicy.RUNTIME)//保留时间 在 运行时
public @interface Identifier {
    
    /**
     * There is no default, so every use must give a value.
     */
    String value();
}
