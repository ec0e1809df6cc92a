package lib.common.text;

/**
 * A text block whose nested lines are indented by four spaces a level.
 */
public class IndentedTextBlock extends TextBlock
{
    @Override
    protected void indentLine(int level)
    {
        for (int i = 0; i < level; i++) {
            text.append("    ");
        }
    }
}
