/*
 * Prints any object's toString to standard output, null as null.
 */
package main.utils;

public class Log {

    public static void msg(Object o) {
        System.out.println(o);
    }
}
