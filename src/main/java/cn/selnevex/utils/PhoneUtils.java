/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.selnevex.utils;

public class PhoneUtils {
}
