/** The options screen of state 40, which the flow never enters; only its selection is read. */
public final class OptionsScreen
{
    public int selection;
}
