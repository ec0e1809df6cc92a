package lib.util.base;

public final class StringArrays
{
    /** Each value as text, e.g. query arguments. */
    public static String[] of(Object... values)
    {
        final String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) strings[i] = String.valueOf(values[i]);
        return strings;
    }
}
