package settings;

import java.util.ArrayList;

/**
 * The folders that an audio file is looked for in.
 */
public class SettingsList extends ArrayList<String>
{
}
