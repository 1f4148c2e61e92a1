package de.dravozo.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to fix the return type of the method to DravozoObject instance. This is required to
 * allow the generic type interpretation of all methods through the DRAVOZO generator.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DravozoFunction{}
