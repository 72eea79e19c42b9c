package com.obvezo.entityanalytics.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that is used to add copyright information to classes.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
           "© Copyright Example Vendor 2011, 2012\r\n\r\n" +
           "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
           "Schedule Contract with Example Vendor.\r\n\r\n")
public @interface Copyright
{
    /**
     * With CLASS retention the text is kept in the class file but cannot be read by reflection at
     * run time.
     */
    String value();
}
