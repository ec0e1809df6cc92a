/*
 * Holds a shared empty String array, so callers need not allocate their own.
 */
package lib.common.text;

public final class Strings
{
    public static final String[] EMPTY_ARRAY = new String[0];
}
