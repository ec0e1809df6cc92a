package lib.common.text;

import java.io.IOException;
import java.io.Writer;

/**
 * Text built line by line in nested blocks, written out at the end.
 */
public abstract class TextBlock
{
    final StringBuilder text = new StringBuilder();
    int level;

    /** Puts a line before all the text. */
    public TextBlock header(String line)
    {
        text.insert(0, line + "\n");
        return this;
    }

    public TextBlock append(Object... parts)
    {
        for (Object part : parts) {
            text.append(part);
        }
        return this;
    }

    public TextBlock newLine()
    {
        text.append('\n');
        indentLine(level);
        return this;
    }

    /** Opens a nested block; with newLine its first line starts at once. */
    public TextBlock indent(boolean newLine)
    {
        level++;
        return newLine ? newLine() : this;
    }

    /** Closes the innermost block and starts the line after it. */
    public TextBlock endBlock()
    {
        level--;
        return newLine();
    }

    public void writeTo(Writer writer) throws IOException
    {
        writer.write(text.toString());
    }

    /** Starts a new line of a block at the given depth. */
    protected abstract void indentLine(int level);
}
