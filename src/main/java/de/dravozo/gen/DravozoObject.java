package de.dravozo.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to fix the return type of a method to DravozoBase or DravozoCollection. This is required to
 * allow the generic type interpretation of all methods through the DRAVOZO generator.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DravozoObject{}
